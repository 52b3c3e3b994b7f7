package t3.utils.schemascan;

/**
 * Mutable cap and running count of tree nodes created during one limited merge.
 */
class ScanLimit {
  int limit;
  int count;
}
