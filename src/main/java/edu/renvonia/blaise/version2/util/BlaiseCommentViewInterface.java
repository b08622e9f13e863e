/*
 * Declares the accessors a comment view exposes: scribble, correction and note collections, their
 * visibility flags, and the selected scribble.
 */
package edu.renvonia.blaise.version2.util;

import edu.renvonia.blaise.version2.documents.Scribble;

import java.util.Vector;

/**
 * Interface to communicate with the BlaiseCommentView class.
 */
public interface BlaiseCommentViewInterface {
    /**
     * Returns a raw Vector, so callers must cast each element themselves.
     */
    public Vector getScribbles();
    public Vector getCorrections();
    public boolean areScribblesVisible();
    public boolean areCorrectionsVisible();
    public Scribble getSelected();
    public Vector getNotes();
}
