package me.myfont.note.model;

import java.io.Serializable;

/**
 * The title settings of a long template (LongTemplate.templateTitle). Nothing reads them yet, so
 * no fields are mapped; the class only has to be Serializable like its holder.
 */
public class TemplateTitle implements Serializable {

    private static final long serialVersionUID = 7730813419508026937L;
}
