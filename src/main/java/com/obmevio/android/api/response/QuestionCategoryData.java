package com.obmevio.android.api.response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Map;

/**
 * A support category; its types arrive separately and are set afterwards. The spinner shows its
 * name.
 */
public class QuestionCategoryData implements Serializable {

    @SerializedName("id")
    private String id;

    @SerializedName("name")
    private String name;

    private Map<String, QuestionTypeData> types;

    public String getId() {
        return id;
    }

    public Map<String, QuestionTypeData> getTypes() {
        return types;
    }

    public void setTypes(Map<String, QuestionTypeData> types) {
        this.types = types;
    }

    @Override
    public String toString() {
        return name;
    }
}
