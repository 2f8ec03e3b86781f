/*
 * Holds one letter together with four variant characters (final, initial, medial and isolated),
 * all in public fields that the constructor sets once.
 */
package com.renrolia.finalkombat2;

final class LetterForms {

    public char letter;
    
    public char finalForm;
    
    public char initialForm;
    
    public char medialForm;
    
    public char isolatedForm;

    public LetterForms(char letter, char finalForm, char initialForm, char medialForm, char isolatedForm) {
        this.letter = letter;
        this.finalForm = finalForm;
        this.initialForm = initialForm;
        this.medialForm = medialForm;
        this.isolatedForm = isolatedForm;
    }

}
