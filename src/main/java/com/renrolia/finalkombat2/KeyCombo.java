package com.renrolia.finalkombat2;

/**
 * Five chars, set in the constructor; fields stay public and writable.
 */
final class KeyCombo {

    public char first;
    
    public char second;
    
    public char third;
    
    public char fourth;
    
    public char fifth;

    public KeyCombo(char fFirst, char fSecond, char fThird, char fFourth, char fFifth) {
        first = fFirst;
        second = fSecond;
        third = fThird;
        fourth = fFourth;
        fifth = fFifth;
    }

}
