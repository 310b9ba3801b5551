package com.dorraria.view.cartoon;

/**
 * One step of a picture's pan-and-zoom, as TransitionGenerator supplies it.
 */
public class Transition {
}
