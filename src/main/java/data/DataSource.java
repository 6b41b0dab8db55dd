package data;

/**
 * Where settings read their data from.
 */
public interface DataSource {
}
