/*
 * Plain data holder for one tag record. Tab_2_new builds one from a name, creation time, dialog
 * identifier and code, then pushes it to the database, while id and key are filled only through
 * the other constructor and setters.
 */
package com.valmeto.q2a.scs.Model;

public class Tag {
    int id;
    String tag_name;
    String key;
    String created_at;
    String identifier;
    String code;

    public Tag() {
    }
    public Tag(String tag_name, String created_at, String identifier, String code){
        this.tag_name = tag_name;
        this.created_at = created_at;
        this.identifier = identifier;
        this.code = code;
    }

    /**
     * Leaves identifier and code null, since this constructor does not take them.
     */
    public Tag(int id, String tag_name, String key, String created_at) {
        this.id = id;
        this.tag_name = tag_name;
        this.key = key;
        this.created_at = created_at;

    }
    public String getKey() {
        return key;
    }
    public void setKey(String key) {
        this.key = key;
    }
    public void setTagId(int id) {
        this.id = id;
    }
    public void setTagName(String tag_name) { this.tag_name = tag_name; }
    public int getTagId() {
        return id;
    }
    public String getTagName() { return tag_name; }
    public String getCreated_at() {
        return created_at;
    }
    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    /**
     * Copies only tag_name from t; id, key, created_at, identifier and code keep their current
     * values.
     */
    public void setValues(Tag t){
        this.tag_name = t.tag_name;
    }

    public String getIdentifier() {
        return identifier;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }
}
