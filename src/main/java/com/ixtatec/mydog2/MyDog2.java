/*
 * Wires a new PawGame in as the screen AppMidlet shows and drives.
 */
package com.ixtatec.mydog2;

import unnamed.AppMidlet;
import unnamed.PawGame;

/**
 * MIDlet.
 *
 * @noinspection ClassNamePrefixedWithPackageName
 */
public class MyDog2 extends AppMidlet {

    public MyDog2() {
        super(new PawGame());
    }
}
