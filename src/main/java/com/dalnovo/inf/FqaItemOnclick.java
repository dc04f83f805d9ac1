package com.dalnovo.inf;

import com.dalnovo.model.StatuModel;

/**
 * A tap on one of the FAQ suggestions.
 */
public interface FqaItemOnclick {
    void fqaOnclick(StatuModel.Fqa fqa, int position);
}
