package edu.renvonia.blaise.version2.client;

/**
 * The editor's paper encryption.  The editor creates one, but papers are
 * saved and sent without encryption (BlaiseEditorPane.encrypt is false), so
 * it has nothing to do yet.
 */
public class PaperCrypto {

    public PaperCrypto() {
    }
}
