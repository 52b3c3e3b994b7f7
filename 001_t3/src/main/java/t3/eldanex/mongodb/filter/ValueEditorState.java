package t3.eldanex.mongodb.filter;

import java.util.Map;

import app.utils.document.FieldType;
import t3.utils.bson2.DocumentFactory;
import t3.utils.state.ArchiveImportPage;
import t3.utils.state.State;
import t3.utils.state.StateParams;

/**
 * Saved state of the value editor of a rule. "editor" names the kind of editor; values are kept
 * in their text form with their type, so they can be saved as plain strings.
 */
public class ValueEditorState extends State {
	static final String DEFAULT = "default";
	static final String RANGE = "range";
	static final String TYPE = "type";
	static final String TEXT_SEARCH = "textSearch";

	public ValueEditorState() {
		super();
	}

	public ValueEditorState(Map map) {
		super(map);
	}

	/**
	 * Creates a state tagged with the editor kind, which createAction reads back.
	 */
	ValueEditorState(String editor) {
		put("editor", editor);
	}

	/**
	 * Stores a value of the given type under the key, as text.
	 */
	void putValue(String key, FieldType type, Object value) {
		// The type goes under the key plus "Type"; for example, key "value" stores its type under
		// "valueType".
		put(key + "Type", type.name());
		Object text = new DocumentFactory().convert(type, value, FieldType.STRING);
		put(key, text == null ? null : text.toString());
	}

	FieldType getValueType(String key) {
		Object name = get(key + "Type");
		// Without a stored type, the value is read as a string.
		return name == null ? FieldType.STRING : FieldType.valueOf((String) name);
	}

	/**
	 * The value stored under the key, converted back to its type; the default value of the type
	 * when it cannot be read back.
	 */
	Object getValue(String key) {
		FieldType type = getValueType(key);
		DocumentFactory factory = new DocumentFactory();
		// When there is no stored text, or the conversion gives null, the default value of the
		// type is returned below.
		Object value = get(key) == null ? null : factory.convert(FieldType.STRING, get(key), type);
		return value == null ? factory.defaultValue(type) : value;
	}

	@Override
	public int defaultVersion() {
		return 1;
	}

	@Override
	public String getType() {
		return "ValueInput";
	}

	@Override
	public ArchiveImportPage createAction(StateParams params) {
		Object editor = get("editor");
		if (RANGE.equals(editor)) {
			return new RangeEditor(this, params);
		}
		if (TYPE.equals(editor)) {
			return new TypeEditor(this, params);
		}
		if (TEXT_SEARCH.equals(editor)) {
			return new TextSearchEditor(this, params);
		}
		// Any other or missing editor kind restores the default editor.
		return new DefaultEditor(this, params);
	}
}
