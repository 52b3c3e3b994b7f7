/*
 * Holds one restructuring project: the scanned source schema, per-path type statistics, the data
 * source, scan settings, the target collection schemas keyed by reference, and the insertion mode.
 * buildResults turns the schemas into exporters that share one connection handle per connection
 * id, prepares every transformation, and wraps both in a document exporter. toMap and fromMap
 * convert the project to and from plain maps. A format version is written so that files without
 * one can still be read.
 */
package t3.eldanex.reschema;

import com.google.common.base.Strings;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.apache.commons.math3.util.Pair;
import org.pmw.tinylog.Logger;

import app.utils.connman.ConnectionManager;
import t3.utils.connman.handle.ConnectionHandle;
import t3.utils.connman.handle.ConnectionHandles;
import app.utils.document.RootDocument;
import app.utils.document.FieldType;
import t3.eldanex.reschema.model.CollectionNode;
import t3.eldanex.reschema.model.ExtractedNode;
import t3.eldanex.app.reschema.transform.Transformation;
import t3.utils.bson2.DocumentFactory;
import t3.utils.json.DocumentParseException;
import t3.utils.export.InsertionMode;
import t3.utils.export.sink.CollectionDocumentExporter;
import t3.utils.export.sink.DocumentSink;
import t3.utils.json.mongo.ExtendedJsonParser;

public class Project {

	private RootDocument sourceSchema;

	/**
	 * Keyed by field path; each value maps a field type to a number, as read by getTypeBreakdown.
	 */
	private Map typeBreakdown = new HashMap();

	private SourceData source;
	
	private ScanSettings scanConfig;

	/**
	 * A LinkedHashMap keeps schemas in insertion order, so getEntries groups transformations by
	 * collection in that order; fromMap rebuilds it as a HashMap, which keeps no order after a
	 * load.
	 */
	private Map<CollectionRef, CollectionNode> schemas = new LinkedHashMap<>();
	
	private InsertionMode insertionMode = InsertionMode.INSERT_WITH_NEW_ID_ON_CLASH;
	
	/**
	 * Written under "version"; its presence tells fromMap to read the insertion mode as an enum
	 * name.
	 */
	private static final int FORMAT_VERSION = 1;

	public Project(SourceData source, ScanSettings scanConfig) {
		this.source = source;
		this.scanConfig = scanConfig;
	}

	private Project(RootDocument sourceSchema, Map typeBreakdown, SourceData source, ScanSettings scanConfig, Map<CollectionRef, CollectionNode> schemas, InsertionMode insertionMode) {
		this.sourceSchema = sourceSchema;
		this.typeBreakdown = typeBreakdown;
		this.source = source;
		this.scanConfig = scanConfig;
		this.schemas = schemas;
		this.insertionMode = insertionMode;
	}

	public RootDocument getSourceSchema() {
		return sourceSchema;
	}

	public void setSourceSchema(RootDocument sourceSchema) {
		this.sourceSchema = sourceSchema;
	}

	public Map<String, Map<FieldType, Double>> getTypeBreakdown() {
		return typeBreakdown;
	}

	public void setTypeBreakdown(Map typeBreakdown) {
		this.typeBreakdown = typeBreakdown;
	}

	public SourceData getSource() {
		return source;
	}

	public void setSource(SourceData source) {
		this.source = source;
	}

	public ScanSettings getScanConfig() {
		return scanConfig;
	}

	public void setScanConfig(ScanSettings scanConfig) {
		this.scanConfig = scanConfig;
	}
	
	/**
	 * Concatenates the transformations of every schema in map iteration order; a schema with none
	 * adds nothing.
	 */
	public List<Transformation> getEntries() {
		List<Transformation> list = new ArrayList<>();
		for (CollectionNode col : schemas.values()) {
			list.addAll(col.getTransformations());
		}

		return list;
	}

	public Set<CollectionRef> getSchemaKeys() {
		return schemas.keySet();
	}
	
	public Map<CollectionRef, CollectionNode> getSchemas() {
		return schemas;
	}

	public void setSchemas(Map<CollectionRef, CollectionNode> schemas) {
		this.schemas = schemas;
	}
	
	public InsertionMode getInsertionMode() {
		return insertionMode;
	}

	public void setInsertionMode(InsertionMode insertionMode) {
		this.insertionMode = insertionMode;
	}

	/**
	 * Exporters are keyed by the same references as the schemas. Each transformation is prepared
	 * before the exporter is returned, so preparation runs once per call.
	 */
	public DocumentSink buildResults(File errorFile) {

		// one connection handle per connection id, shared by all target collections
		Map<UUID, ConnectionHandle> connections = new HashMap<>();
		Map<CollectionRef, CollectionDocumentExporter> results = new HashMap<>();
		for (CollectionRef ref : schemas.keySet()) {
			UUID cid = ref.getConnectionId();
			ConnectionHandle con = null;
			// Example: three targets on connections A, A and B open two handles, and the second A
			// target reuses the first.
			if (connections.containsKey(cid)) {
				con = connections.get(cid);
			} else {
				con = ConnectionHandles.open(ConnectionManager.getInstance().findConnection(cid));
				connections.put(cid, con);
			}
			results.put(ref,
					new CollectionDocumentExporter(con, ref.getDatabase(), ref.getCollection(), insertionMode));
		}

		List<Transformation> list = getEntries();

		for (Transformation t : list) {
			t.prepare();
		}

		return new DocumentExporter(results, list, errorFile);
	}

	/**
	 * Builds a plain map holding the version, the schema as JSON text when present, the source and
	 * scan settings as their own maps, the type breakdown with enum keys turned into names, and
	 * the insertion mode as its name.
	 */
	public Map toMap() {

		Map map = new HashMap();

		map.put("version", FORMAT_VERSION);
		
		if (sourceSchema != null) {
			map.put("sourceSchema", new DocumentFactory().toJson(sourceSchema));
		}

		map.put("source", source.toMap());

		map.put("scanConfig", scanConfig.toMap());

		// FieldType keys are stored by name so that fromMap can restore them with valueOf.
		Map breakDown = new HashMap();
		for (Map.Entry<String, Map<FieldType, Double>> entry : (Set<Map.Entry<String, Map<FieldType, Double>>>) typeBreakdown
				.entrySet()) {
			Map subMap = new HashMap();
			for (Map.Entry<FieldType, Double> en : entry.getValue().entrySet()) {
				subMap.put(en.getKey().name(), en.getValue());
			}
			breakDown.put(entry.getKey(), subMap);
		}
		map.put("typeBreakdown", breakDown);

		Map schemaMap = new HashMap();
		Map schemaRoots = new HashMap();
		// Schema keys are the references' own maps. Extracted schemas also get an entry in
		// rootsMap holding their unwind path and whether the source was an array, which fromMap
		// uses to pick the node type.
		for (Map.Entry<CollectionRef, CollectionNode> col : schemas.entrySet()) {
			schemaMap.put(col.getKey().toMap(), col.getValue().toMap());
			CollectionNode schema = col.getValue();
			if (schema instanceof ExtractedNode) {
				ExtractedNode rooted = (ExtractedNode) schema;
				schemaRoots.put(col.getKey().toMap(),
						new Pair<String, Boolean>(rooted.getUnwindPath(), rooted.isSourceArray()));
			}
		}
		map.put("schemasMap", schemaMap);
		map.put("rootsMap", schemaRoots);

		map.put("documentInsertionMode", insertionMode.name());
		
		return map;
	}

	/**
	 * Reverses toMap. A source schema that fails to parse is logged and left null rather than
	 * stopping the load.
	 */
	public static Project fromMap(Map map) {

		RootDocument sourceSchema = null;
		String strSchema = (String) map.get("sourceSchema");
		if (!Strings.isNullOrEmpty(strSchema)) {
			try {
				sourceSchema = new ExtendedJsonParser().parseDocument(strSchema, false);
			} catch (DocumentParseException e) {
				Logger.error(e, "Failed to deserialize source schema");
			}
		}

		// Rebuilds the type breakdown by turning each stored type name back into a FieldType; a
		// name with no matching constant makes valueOf throw.
		Map typeBreakdownSource = (Map) map.get("typeBreakdown");
		Map typeBreakdown = new HashMap<>();
		for (Map.Entry<String, Map<String, Double>> dEntry : (Set<Map.Entry<String, Map<String, Double>>>) typeBreakdownSource
				.entrySet()) {
			Map subMap = new HashMap();
			for (Map.Entry<String, Double> subEntry : dEntry.getValue().entrySet()) {
				subMap.put(FieldType.valueOf(subEntry.getKey()), subEntry.getValue());
			}
			typeBreakdown.put(dEntry.getKey(), subMap);
		}

		SourceData source = SourceData.fromMap((Map) map.get("source"));

		Map<Map, Map> schemasSource = (Map) map.get("schemasMap");
		Map<Map, Pair<String, Boolean>> sourceRoots = (Map) map.get("rootsMap");

		ScanSettings scanConfig = ScanSettings.fromMap((Map) map.get("scanConfig"));

		Map<CollectionRef, CollectionNode> schemasMap = new HashMap<>();
		// A reference that also appears in rootsMap becomes an ExtractedNode with the stored
		// unwind path and array flag; any other becomes a plain CollectionNode.
		for (Map.Entry<Map, Map> schemaSource : schemasSource.entrySet()) {
			CollectionRef ref = CollectionRef.fromMap(schemaSource.getKey());
			if (sourceRoots.containsKey(schemaSource.getKey())) {
				schemasMap.put(ref, ExtractedNode.fromMap(ref, schemaSource.getValue(),
						sourceRoots.get(schemaSource.getKey()).getFirst(),
						sourceRoots.get(schemaSource.getKey()).getSecond()));
			} else {
				schemasMap.put(ref, CollectionNode.fromMap(ref, schemaSource.getValue()));
			}
		}

		// files without a version stored the insertion mode as the enum itself
		InsertionMode insertionMode;
		if (!map.containsKey("version")) {
			insertionMode = (InsertionMode) map.get("documentInsertionMode");
		} else {
			insertionMode = InsertionMode.valueOf((String) map.get("documentInsertionMode"));
		}

		return new Project(sourceSchema, typeBreakdown, source, scanConfig, schemasMap, insertionMode);
	}
}
