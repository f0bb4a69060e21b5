/*
 * Declares an empty public class with no members, with unused-code warnings suppressed.
 */
package com.zenvevan.lgSurfaceView.lgProgram;

@SuppressWarnings("unused")
public class lgMatrix
{
}
