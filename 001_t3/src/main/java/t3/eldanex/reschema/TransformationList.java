/*
 * Converts an ordered list of transformations to a map shaped as {"transformations": [map, ...]}
 * and builds it back from one, leaving each entry to Transformation's own toMap and fromMap.
 */
package t3.eldanex.reschema;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import t3.eldanex.app.reschema.transform.Transformation;

/**
 * Container for a list of transformations, convertible to and from a map.
 */
public class TransformationList {

    List<Transformation> transformations;

    public TransformationList() {
        this.transformations = new ArrayList();
    }
    
    public TransformationList(List<Transformation> transformations) {
        // The given list is stored, not copied, so later add calls also change the caller's list.
        this.transformations = transformations;
    }

    public List<Transformation> getTransformations(){
        return transformations;
    }

    public void add(Transformation transformation) {
        transformations.add(transformation);
    }

    public Map toMap(){
        Map map = new HashMap();
        List<Map> list = new ArrayList();
        for(Transformation transformation: transformations)
            list.add(transformation.toMap());
        map.put("transformations", list);
        return map;
    }

    public static TransformationList fromMap(Map map){
        // A map with no "transformations" entry gives null here, and the loop below then throws a
        // NullPointerException.
        List<Map> list = (List) map.get("transformations");
        List<Transformation> transformations = new ArrayList();
        for(Map trMap : list)
            transformations.add(Transformation.fromMap(trMap));
        return new TransformationList(transformations);
    }
}
