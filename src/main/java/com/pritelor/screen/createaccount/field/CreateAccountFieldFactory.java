/*
 * Turns a JSON array of field descriptions into typed field objects. createFields walks the array
 * and maps each lower-cased "type" string to an enum constant. It asks createField for the
 * matching class and then copies the remaining settings from the same JSON object. Entries that
 * fail to parse are logged and skipped, so the returned list can be shorter than the array.
 */
package com.pritelor.screen.createaccount.field;

import com.selbero.azimov.util.Log;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CreateAccountFieldFactory {
    public ArrayList<CreateAccountField> createFields(JSONArray fieldsArray) {
        ArrayList<CreateAccountField> fields = new ArrayList<>();

        for (int i = 0; i < fieldsArray.length(); i++) {
            try {
                JSONObject fieldJson = fieldsArray.getJSONObject(i);
                // Lower-casing lets "TEXT" or "Text" match the constant text; a name with no
                // matching constant makes valueOf throw IllegalArgumentException, which is caught
                // below.
                CreateAccountField field = createField(CreateAccountField.Type.valueOf(fieldJson.getString("type").toLowerCase()));
                if (field != null) {
                    // key and hint_text are mandatory: getString throws JSONException when either
                    // is missing, and the entry is dropped, while the opt calls fall back to
                    // false, an empty string or 0.
                    field.setKey(fieldJson.getString("key"));
                    field.setHintText(fieldJson.getString("hint_text"));
                    field.setRequired(fieldJson.optBoolean("required"));
                    field.setConfirmHintText(fieldJson.optString("confirm_hint_text"));
                    field.setEmptyErrorText(fieldJson.optString("empty_error_text"));
                    field.setMinLength(fieldJson.optInt("min_length", 0));
                    field.setConfirmKey(fieldJson.optString("confirm_key"));
                    fields.add(field);
                } else {
                    Log.verbose("CreateAccountFieldFactory", "InvalidField:" + fieldJson);
                }
            } catch (JSONException e) {
                Log.info("CreateAccountFieldFactory", "buildCreateAccountFields: Json", e);
            } catch (IllegalArgumentException e) {
                Log.info("CreateAccountFieldFactory", "buildCreateAccountFields: Invalid type", e);
            }
        }
        return fields;
    }

    public CreateAccountField createField(CreateAccountField.Type type) {
        // text and email share the string class, and the stored type still tells them apart.
        switch (type) {
            case text:
            case email:
                return new StringCreateAccountField(type);
            case password:
                return new PasswordsCreateAccountField(type);
            case number:
                return new IntegerCreateAccountField(type);
            case bool:
                return new BooleanCreateAccountField(type);
        }

        return null;
    }
}
