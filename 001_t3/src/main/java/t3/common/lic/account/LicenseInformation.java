/*
 * Holds the fields of one license as a mutable bean whose setters return this for chaining, and
 * converts it to and from a flat string-keyed map and an XStream form. The four flags are nullable
 * Booleans, so a flag that was never set stays distinct from false: getters read unset as false,
 * while equals, hashCode and toMap keep the difference. fromMap and toMap use the same keys, and
 * toMap omits each null field, so a map round trip restores the same unset fields.
 */
package t3.common.lic.account;

import com.thoughtworks.xstream.XStream;

import java.time.Instant;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import t3.utils.Edition;
import t3.utils.time.TimeUtils;

/**
 * Represents the information about a license.
 */
public class LicenseInformation {

	private String licenseId = null;
	private Edition edition = null;
	private String holder = null;
	private Instant expiresAt = null;
	/**
	 * Null means never set; the setters take a primitive, so once set, a flag cannot return to
	 * null.
	 */
	private Boolean proofOfConcept = null;
	private Boolean project = null;
	private Boolean nonCommercial = null;
	private Boolean educational = null;

	public String getLicenseId() {
		return licenseId;
	}

	public LicenseInformation setLicenseId(String licenseId) {
		this.licenseId = licenseId;
		return this;
	}

	public Edition getEdition() {
		return edition;
	}

	public LicenseInformation setEdition(Edition edition) {
		this.edition = edition;
		return this;
	}

	public String getHolder() {
		return holder;
	}

	public LicenseInformation setHolder(String holder) {
		this.holder = holder;
		return this;
	}

	public Instant getExpiresAt() {
		return expiresAt;
	}

	public LicenseInformation setExpiresAt(Instant expiresAt) {
		this.expiresAt = expiresAt;
		return this;
	}

	public boolean isProofOfConcept() {
		return Boolean.TRUE.equals(proofOfConcept);
	}

	public LicenseInformation setProofOfConcept(boolean b) {
		this.proofOfConcept = b;
		return this;
	}

	public boolean isProject() {
		return Boolean.TRUE.equals(project);
	}

	public LicenseInformation setProject(boolean b) {
		this.project = b;
		return this;
	}

	public boolean isNonCommercial() {
		return Boolean.TRUE.equals(nonCommercial);
	}

	public LicenseInformation setNonCommercial(boolean b) {
		this.nonCommercial = b;
		return this;
	}

	/**
	 * Returns a boxed Boolean, but never null, since the comparison yields true only for a stored
	 * TRUE.
	 */
	public Boolean isEducational() {
		return Boolean.TRUE.equals(educational);
	}

	public LicenseInformation setEducational(boolean b) {
		this.educational = b;
		return this;
	}

	@Override
	public String toString() {

		// The other fields are ignored when the edition is missing, so an id or holder alone still
		// prints as no license.
		if (this.edition == null) {
			return "{ no license }";
		}

		List list = new ArrayList<>();

		if (isProofOfConcept()) {
			list.add("proof-of-concept");
		}

		if (isProject()) {
			list.add("project");
		}

		if (isNonCommercial()) {
			list.add("non-commercial");
		}

		if (isEducational()) {
			list.add("educational");
		}

		// Missing fields print as ?, and the flags part appears only when a flag is true; with id
		// A1, no holder or expiry, and proof-of-concept and educational set, this gives { id =
		// "A1", edition = ..., holder = ?, expires = ?, flags = proof-of-concept, educational }.
		return String.format(
				"{ id = %s, edition = %s, holder = %s, expires = %s%s }",
				licenseId != null ? String.format("\"%s\"", licenseId) : "?",
				edition != null ? edition.toString() : "?",
				holder != null ? String.format("\"%s\"", holder) : "?",
				expiresAt != null ? String.format("%s UTC", TimeUtils.formatInstant(expiresAt)) : "?",
				!list.isEmpty() ? String.format(", flags = %s", String.join(", ", list)) : ""
		);

	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}

		if (o == null || getClass() != o.getClass()) {
			return false;
		}

		LicenseInformation that = (LicenseInformation) o;

		// Comparing the raw Boolean fields makes an unset flag unequal to an explicit false,
		// though both getters return false.
		return Objects.equals(this.licenseId, that.licenseId)
				&& this.edition == that.edition
				&& Objects.equals(this.holder, that.holder)
				&& Objects.equals(this.expiresAt, that.expiresAt)
				&& Objects.equals(this.proofOfConcept, that.proofOfConcept)
				&& Objects.equals(this.project, that.project)
				&& Objects.equals(this.nonCommercial, that.nonCommercial)
				&& Objects.equals(this.educational, that.educational);
	}

	@Override
	public int hashCode() {
		return Objects.hash(licenseId, edition, holder, expiresAt,
				proofOfConcept, project, nonCommercial, educational);
	}

	public static void registerConverters(XStream xstream) {
		xstream.aliasType("LicenseInformation", LicenseInformation.class);
		xstream.registerConverter(new LicenseInformationConverter(xstream.getMapper()));
	}

	public static LicenseInformation fromMap(Map map) {

		// Values are cast directly, so a wrong value type throws ClassCastException, and an
		// edition string that is not an Edition constant name makes valueOf throw
		// IllegalArgumentException.
		String edition = (String) map.get("edition");
		// expiresAt is held as epoch milliseconds, matching toEpochMilli in toMap, so precision
		// below a millisecond is lost.
		Long expiresAt = (Long) map.get("expiresAt");

		LicenseInformation info = new LicenseInformation()
				.setLicenseId((String) map.get("licenseId"))
				.setEdition(edition != null ? Edition.valueOf(edition) : null)
				.setHolder((String) map.get("holder"))
				.setExpiresAt(expiresAt != null ? Instant.ofEpochMilli(expiresAt) : null);

		Boolean proofOfConcept = (Boolean) map.get("proofOfConcept");
		// An absent flag stays unset rather than becoming false.
		if (proofOfConcept != null) {
			info.setProofOfConcept(proofOfConcept);
		}

		Boolean project = (Boolean) map.get("project");
		if (project != null) {
			info.setProject(project);
		}

		Boolean nonCommercial = (Boolean) map.get("nonCommercial");
		if (nonCommercial != null) {
			info.setNonCommercial(nonCommercial);
		}

		Boolean educational = (Boolean) map.get("educational");
		if (educational != null) {
			info.setEducational(educational);
		}

		return info;
	}

	final Map toMap() {
		Map<String, Object> map = new HashMap<>();

		if (licenseId != null) {
			map.put("licenseId", licenseId);
		}

		if (edition != null) {
			map.put("edition", edition.name());
		}

		if (holder != null) {
			map.put("holder", holder);
		}

		if (expiresAt != null) {
			map.put("expiresAt", expiresAt.toEpochMilli());
		}

		if (proofOfConcept != null) {
			map.put("proofOfConcept", proofOfConcept);
		}

		if (project != null) {
			map.put("project", project);
		}

		if (nonCommercial != null) {
			map.put("nonCommercial", nonCommercial);
		}

		if (educational != null) {
			map.put("educational", educational);
		}

		return map;
	}
}
