/*
 * Fills "{key}" placeholders in strings from a JSON object. The two-argument constructor copies
 * the base object through its string form, so the merge only changes the copy. It then merges the
 * overriding object into that copy with JsonHelper and flattens the result, so nested values can
 * be addressed by a bare or a dotted key. interpolateString reads the stored object; if any step
 * throws JSONException that object stays null and interpolateString returns its input unchanged.
 */
package galnofen.android.impl.util;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StringInterpolation {

    Logger logger = new Logger(StringInterpolation.class);
    /**
     * Recursion limit for flattenJson: starting from level 0, nested objects are expanded down to
     * level 5, and an object met at level 5 is kept as a value but not expanded.
     */
    private static final int MAX_STACKLEVEL = 5;
    JSONObject jsonObj;

    /**
     * Stores the object as given, without flattening, so only its top-level string values are
     * substituted.
     */
    public StringInterpolation(JSONObject jsonObj){
        this.jsonObj = jsonObj;
    }

    public StringInterpolation(JSONObject originalJsonObj, JSONObject overridingJsonObj){

        try{
            //make a copy
            JSONObject copied = new JSONObject(originalJsonObj.toString());

            JsonHelper.mergeJSONObject(copied, overridingJsonObj);

            this.jsonObj = flattenJson(copied, 0);

        }catch(JSONException e){
            logger.i("String interpolation : JSONException %s", e);
        }
    }

    /**
     * Returns a copy of jsonObj to which each nested object's keys are added both bare and
     * prefixed by the parent key, e.g. {"a":{"b":"x"}} gains "b":"x" and "a.b":"x" while "a" keeps
     * the object. Deeper keys carry every prefix built below them, so {"a":{"b":{"c":"x"}}} yields
     * c, b.c, a.c and a.b.c. A bare child key equal to another key overwrites whichever was put
     * first. Arrays stay in the copy but are not expanded, and the result is null on
     * JSONException.
     */
    public JSONObject flattenJson(JSONObject jsonObj, int stackLevel){
        JSONObject jsonFlattened = null;
        try{
            jsonFlattened = new JSONObject(jsonObj.toString());
            Iterator keys = jsonObj.keys();
            while(keys.hasNext()){
                String key = (String) keys.next();
                Object value = jsonObj.get(key);
                if(value instanceof JSONObject){
                    if(stackLevel < MAX_STACKLEVEL){
                        JSONObject childFlattened = flattenJson((JSONObject)value, stackLevel + 1);
                        Iterator keys2 = childFlattened.keys();
                        while(keys2.hasNext()){
                            String key2 = (String) keys2.next();
                            Object value2 = childFlattened.get(key2);
                            //child key as is
                            jsonFlattened.put(key2 , value2);
                            //child key prefixed with the parent key
                            jsonFlattened.put(key + "." + key2 , value2);
                        }
                    } else {
                        logger.i("String interpolation reaches max level");
                    }
                }else if(value instanceof JSONArray){
                    logger.i("String interpolation ignores JsonArray : %s", value);     //not support JSONArray yet
                } else {
                    jsonFlattened.put(key, value);
                }
            }
        }catch(JSONException e){
            logger.i("String interpolation : JSONException %s", e);
            jsonFlattened = null;
        }
        return jsonFlattened;
    }

    public String interpolateString(String originalStr){
        String newStr = originalStr;
        if(jsonObj != null){
            Iterator keys = jsonObj.keys();
            while(keys.hasNext()){
                String key = (String) keys.next();
                Object value = jsonObj.opt(key);
                // Only String values are substituted; numbers, booleans and nested objects leave
                // their placeholders untouched.
                if(value instanceof String){
                    String replaceStr = "{" + key + "}";
                    newStr = newStr.replace(replaceStr, (String) value);
                }
            }
            //unwrap doubled braces {{...}} to {...}
            newStr = newStr.replaceAll("\\{\\{([^}]+)\\}\\}","{$1}");
        }
        return newStr;
    }
}
