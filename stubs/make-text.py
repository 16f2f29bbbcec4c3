#!/usr/bin/env python3
"""Stands in for pgwht04.txt, the plain English book text that the hash and distinct-value
evaluations read: math.hash.evaluation.HashEvaluationTUI test 2 reads pgwht04.txt from the
current folder, sampling.distinct.evaluation.PhdThesisEvaluation tests 1 and 2 read
/home/user/projects/testdata/pgwht04/pgwht04.txt.gz. Any plain English text will do, so this
writes sentences made from a small word list (the same text every time) to both places.

Usage: python3 stubs/make-text.py [folder for pgwht04.txt, default: the current folder]
"""
import gzip
import os
import random
import sys

GZ_PATH = "/home/user/projects/testdata/pgwht04/pgwht04.txt.gz"
NO_SENTENCES = 4000

ARTICLES = "the a this that every no one his her their our my".split()
ADJECTIVES = ("old young grey white dark cold warm long short quiet wild small great "
              "strong weak tired hungry lonely bright heavy").split()
NOUNS = ("wolf dog man woman child river forest snow wind fire light house road hill "
         "tree stone water night day moon sun camp boat sled trail field rain storm "
         "door wall land sea sky bird horse bread iron gold book song").split()
VERBS = ("saw|heard|followed|found|left|watched|crossed|carried|loved|feared|knew|"
         "remembered|called|waited for|ran toward|walked past|kept|lost").split("|")
ADVERBS = "slowly quickly quietly again always never often once suddenly still".split()
PLACES = "in the north|by the river|under the trees|across the snow|near the camp|at the door".split("|")


def noun(rng):
    # Two nouns joined into one word ("firelight", "riverbank"-like) give a vocabulary of about
    # two thousand distinct words, more than the samples of size 1024 hold.
    if rng.random() < 0.5:
        return rng.choice(NOUNS) + rng.choice(NOUNS)
    word = rng.choice(NOUNS)
    return word + "s" if rng.random() < 0.3 else word


def sentence(rng):
    words = [rng.choice(ARTICLES)]
    if rng.random() < 0.6:
        words.append(rng.choice(ADJECTIVES))
    words += [noun(rng), rng.choice(VERBS), rng.choice(ARTICLES), noun(rng)]
    if rng.random() < 0.4:
        words.append(rng.choice(ADVERBS))
    if rng.random() < 0.3:
        words.append(rng.choice(PLACES))
    text = " ".join(words)
    return text[0].upper() + text[1:] + rng.choice([".", ".", ".", "!", "?"])


def make_text():
    rng = random.Random(4)
    lines, line = [], []
    for i in range(NO_SENTENCES):
        line.append(sentence(rng))
        if len(line) == 3:
            lines.append(" ".join(line))
            line = []
        if i % 60 == 59:
            lines.append("")
    lines.append(" ".join(line))
    return "\n".join(lines) + "\n"


def main():
    folder = sys.argv[1] if len(sys.argv) > 1 else "."
    text = make_text().encode("ascii")
    with open(os.path.join(folder, "pgwht04.txt"), "wb") as f:
        f.write(text)
    os.makedirs(os.path.dirname(GZ_PATH), exist_ok=True)
    with gzip.open(GZ_PATH, "wb") as f:
        f.write(text)
    print("wrote %s and %s (%d bytes)" % (os.path.join(folder, "pgwht04.txt"), GZ_PATH, len(text)))


if __name__ == "__main__":
    main()
