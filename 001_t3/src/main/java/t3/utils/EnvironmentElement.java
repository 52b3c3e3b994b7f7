/*
 * Immutable value describing a named element with a type, a function signature, an optional
 * signature key and an optional description document. Each shorter constructor passes defaults to
 * the five-argument one: an empty signature and null for whatever key or document is missing. When
 * a description is given, a private copy gets a "signature" entry and its JSON is computed once
 * for getDescriptionJson.
 */
package t3.utils;

import java.util.Objects;

import org.bson.Document;

public class EnvironmentElement {

    private final String name;
    private final String type;
    private final String functionSignature;
    private final String signatureKey;
    private final Document descriptionDocument;
    /**
     * Derived from descriptionDocument when the object is built; null exactly when there is no
     * description.
     */
    private final String descriptionJson; // cached

    public EnvironmentElement(String name, String type) {
        this(name, type, "");
    }

    public EnvironmentElement(String name, String type, String functionSignature) {
        this(name, type, functionSignature, null, null);
    }

    public EnvironmentElement(String name, String type, Document descriptionDocument) {
        this(name, type, "", null, descriptionDocument);
    }

    public EnvironmentElement(String name, String type, String functionSignature, Document descriptionDocument) {
        this(name, type, functionSignature, null, descriptionDocument);
    }

    public EnvironmentElement(String name, String type, String functionSignature, String signatureKey) {
        this(name, type, functionSignature, signatureKey, null);
    }

    public EnvironmentElement(String name, String type, String functionSignature, String signatureKey, Document descriptionDocument) {
        this.name = name;
        this.type = type;
        this.functionSignature = functionSignature;
        this.signatureKey = signatureKey;

        // Without a description, both the document and the JSON stay null, and no signature entry
        // is made.
        if (descriptionDocument == null) {
            this.descriptionDocument = null;
            this.descriptionJson = null;
        } else {
            // Copying keeps later changes to the caller's document out of this object. Appending
            // "signature" replaces any entry with that key, so {"doc":"x"} with signature "f(a)"
            // becomes {"doc":"x","signature":"f(a)"}.
            this.descriptionDocument = new Document(descriptionDocument);
            this.descriptionDocument.append("signature", this.functionSignature);
            this.descriptionJson = this.descriptionDocument.toJson();
        }
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public String getFunctionSignature() {
        return functionSignature;
    }

    public String getSignatureKey() {
        return signatureKey;
    }

    public Document getDescriptionDocument() {
        return descriptionDocument;
    }

    public String getDescriptionJson() {
        return descriptionJson;
    }

    /**
     * signatureKey is left out of hashCode and equals, so two elements that differ only in their
     * key are equal; descriptionJson is left out because it is derived from the document.
     */
    @Override
    public int hashCode() {
        return Objects.hash(name, type, descriptionDocument, functionSignature);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        // The exact-class check means an instance of a subclass never equals an instance of this
        // class.
        if (obj == null || getClass() != obj.getClass()) return false;
        EnvironmentElement other = (EnvironmentElement) obj;
        return Objects.equals(this.name, other.getName()) &&
                Objects.equals(this.type, other.getType()) &&
                Objects.equals(this.descriptionDocument, other.getDescriptionDocument()) &&
                Objects.equals(this.functionSignature, other.getFunctionSignature());
    }

    @Override
    public String toString() {
        return "EnvironmentElement{" +
                "name='" + name + '\'' +
                ", type='" + type + '\'' +
                ", functionSignature='" + functionSignature + '\'' +
                ", functionDescription=" + descriptionDocument +
                '}';
    }
}
