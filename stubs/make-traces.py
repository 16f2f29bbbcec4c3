#!/usr/bin/env python3
"""Stand-in for the two recorded traces that the window-sampling evaluations read and that can't
be had here: the packet trace data/wwwdb-20070905-20071004.bin (+ .gz) and the search log
data/search.bin.gz. It writes generated traces in the record layouts the code reads, with as many
records as the code's fixed counts (Sigmod08Evaluation reads exactly 8,430,904 and 36,389,565).

  wwwdb-20070905-20071004.bin(.gz): 22-byte big-endian records: time in ms since 1970 (long),
      source address (int), source port (short), destination address (int), destination port
      (short), length (short). Read by TcpdumpEvaluationGui (.bin) and Sigmod08Evaluation (.gz).
  search.bin.gz: a long and an int that the reader skips (here: record count, record length),
      then 12-byte big-endian records: time in ms since 1970 (long), user id (int).

Times rise (exponential gaps with a daily swing of the rate); addresses and user ids are drawn
with a skew so that a few clients are frequent. Fixed seeds make the same files every time.

Usage (from the project's root): python3 stubs/make-traces.py [tcp|search ...]
Takes about a minute per trace; the files take about 550 MB of disk.
"""
import gzip
import math
import os
import random
import struct
import sys

TCP_RECORDS = 8430904
SEARCH_RECORDS = 36389565
CHUNK = 100000


def times(rnd, start_ms, span_ms, n):
    """n rising times in ms from start_ms, about span_ms long, busier by day than by night."""
    mean_gap = span_ms / n
    t = float(start_ms)
    day = 86400000.0
    for _ in range(n):
        rate = 1.0 + 0.5 * math.sin(2.0 * math.pi * (t - start_ms) / day)
        t += -math.log(1.0 - rnd.random()) * mean_gap / rate
        yield int(t)


def write(path, header, fmt, rows, n, plain_path=None):
    """Packs the rows CHUNK at a time and writes them gzipped (and plain when asked)."""
    os.makedirs(os.path.dirname(path), exist_ok=True)
    gz = gzip.open(path, "wb", compresslevel=1)
    plain = open(plain_path, "wb") if plain_path else None
    for out in (gz, plain):
        if out and header:
            out.write(header)
    done = 0
    while done < n:
        k = min(CHUNK, n - done)
        values = []
        for _ in range(k):
            values.extend(next(rows))
        data = struct.pack(">" + fmt * k, *values)
        gz.write(data)
        if plain:
            plain.write(data)
        done += k
    gz.close()
    if plain:
        plain.close()
    print(path, n, "records")


def tcp(folder):
    rnd = random.Random(20070905)
    start = 1188950400000  # 2007-09-05 00:00 UTC
    span = 29.95 * 86400000  # up to 2007-10-04
    clients = [0x0A000000 | rnd.getrandbits(24) for _ in range(50000)]  # 10.0.0.0/8
    servers = [0xC0000201 + i for i in range(4)]  # 192.0.2.1-4 (documentation range)

    def rows():
        for ms in times(rnd, start, span, TCP_RECORDS):
            client = clients[int(len(clients) * rnd.random() ** 3)]
            sport = 1024 + rnd.getrandbits(15) + rnd.getrandbits(14)
            server = servers[rnd.getrandbits(2)]
            dport = 80 if rnd.random() < 0.8 else 443
            length = 40 if rnd.random() < 0.4 else 40 + rnd.getrandbits(10) + rnd.getrandbits(8)
            yield ms, client, sport, server, dport, length

    name = os.path.join(folder, "wwwdb-20070905-20071004.bin")
    write(name + ".gz", None, "qIHIHh", rows(), TCP_RECORDS, plain_path=name)


def search(folder):
    rnd = random.Random(20060301)
    start = 1141171200000  # 2006-03-01 00:00 UTC
    span = 92 * 86400000  # up to 2006-05-31
    users = 650000

    def rows():
        for ms in times(rnd, start, span, SEARCH_RECORDS):
            yield ms, 1 + int(users * rnd.random() ** 2)

    header = struct.pack(">qi", SEARCH_RECORDS, 12)
    write(os.path.join(folder, "search.bin.gz"), header, "qi", rows(), SEARCH_RECORDS)


if __name__ == "__main__":
    which = sys.argv[1:] or ["tcp", "search"]
    if "tcp" in which:
        tcp("data")
    if "search" in which:
        search("data")
