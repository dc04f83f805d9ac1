package com.dalnovo.model;

import java.util.List;

/**
 * Reply of the help centre's question lists and of /QA/QASearch.
 */
public class ReqQADataModle {
    private int code;
    private List<QADataModle> data;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public List<QADataModle> getData() {
        return data;
    }

    public void setData(List<QADataModle> data) {
        this.data = data;
    }
}
