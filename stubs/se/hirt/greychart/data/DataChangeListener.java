/*
 * Stand-in for the se.hirt.greychart chart library, written for this project: only what the
 * project calls.
 */
package se.hirt.greychart.data;

/**
 * Told when the data of a series changes. The stand-in's chart asks its series anew at each paint,
 * so it tells no listener.
 */
public interface DataChangeListener {
}
