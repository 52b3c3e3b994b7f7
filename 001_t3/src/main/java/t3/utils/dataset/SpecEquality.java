package t3.utils.dataset;

/**
 * Structural equality of dataset specs: two specs are equal when they serialize to equal maps.
 */
final class SpecEquality {

	private SpecEquality() {
	}

	static boolean areEqual(DatasetSpec a, DatasetSpec b) {
		if (a == b) return true;
		if (a == null || b == null) return false;
		// Equal when the serialized maps are equal key by key, including null values.
		return a.toMap().equals(b.toMap());
	}
}
