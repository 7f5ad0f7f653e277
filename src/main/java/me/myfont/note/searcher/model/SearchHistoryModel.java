package me.myfont.note.searcher.model;

import com.qsmaxmin.qsbase.common.model.QsModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the list of past search keywords, which starts out empty.
 */
public class SearchHistoryModel extends QsModel {
    public List<String> keyWords = new ArrayList<>();
}
