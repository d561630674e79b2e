/*
 * Serializable holder for an activity string, a list of Classify entries and a list of promote
 * strings; setters keep the given lists without copying, and serializing fails unless each
 * Classify element is itself Serializable.
 */
package com.brasarix.ikan2.zjviewer.bean.cloud;

import java.io.Serializable;
import java.util.List;

public class Data implements Serializable {
    private String activity;
    private List<Classify> classify;
    private List<String> promote;

    public void setActivity(String activity) {
        this.activity = activity;
    }

    public String getActivity() {
        return this.activity;
    }

    public void setClassify(List<Classify> classify) {
        this.classify = classify;
    }

    public List<Classify> getClassify() {
        return this.classify;
    }

    public void setPromote(List<String> promote) {
        this.promote = promote;
    }

    public List<String> getPromote() {
        return this.promote;
    }
}
