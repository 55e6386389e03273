/*
 * Turns a JSON object into a DumpTreeNode tree. Each member except "children" becomes an attribute
 * of a new DumpElement. Each entry of the "children" array is deserialized through the context and
 * added as a child in array order.
 */
package com.torlelin.STAintellij.ui.devices.dump.properties;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.util.Map;
import java.util.Set;

public class DumpTreeNodeDeserializer implements JsonDeserializer<DumpTreeNode> {

    @Override
    public DumpTreeNode deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        JsonObject jsonObject = json.getAsJsonObject();
        Set<Map.Entry<String, JsonElement>> elementSet = jsonObject.entrySet();
        DumpTreeNode dumpTreeNode = new DumpTreeNode(new DumpElement());
        DumpElement elementData = dumpTreeNode.getDumpElement();
        for (Map.Entry<String, JsonElement> entry : elementSet) {
            if (!entry.getKey().equals("children")) {
                // Every member other than children must be a JSON primitive. Numbers are stored as
                // Double, so 3 becomes 3.0; booleans are stored as Boolean and anything else as
                // its string.
                if (entry.getValue().getAsJsonPrimitive().isNumber()) {
                    elementData.setAttribute(entry.getKey(), entry.getValue().getAsDouble());
                }
                else if (entry.getValue().getAsJsonPrimitive().isBoolean()) {
                    elementData.setAttribute(entry.getKey(), entry.getValue().getAsBoolean());
                }
                else {
                    elementData.setAttribute(entry.getKey(), entry.getValue().getAsString());
                }
            }
        }
        // dumpElementType and uniqueKeys move to the hidden attributes, so the properties table,
        // which lists only getAttributes, does not show them. The table reads uniqueKeys back from
        // there to tint rows.
        if(elementData.getAttributes().containsKey("dumpElementType")) {
            elementData.getHiddenAttributes().put("dumpElementType", elementData.getAttributes().get("dumpElementType"));
            elementData.getAttributes().remove("dumpElementType");
        }
        if(elementData.getAttributes().containsKey("uniqueKeys")) {
            elementData.getHiddenAttributes().put("uniqueKeys",elementData.getAttributes().get("uniqueKeys"));
            elementData.getAttributes().remove("uniqueKeys");
        }
        if (jsonObject.has("children")) {
            JsonArray children = jsonObject.get("children").getAsJsonArray();
            for (JsonElement child : children) {
                dumpTreeNode.add(context.deserialize(child, DumpTreeNode.class));
            }
        }
        return dumpTreeNode;
    }
}
