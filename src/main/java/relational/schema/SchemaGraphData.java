/*
 * Marker type for data that can be attached to a schema graph node.
 */
package relational.schema;

public interface SchemaGraphData {
}
