/*
 * Stand-in for FragNav (com.ncapdevi.fragnav; not served by Maven Central), written from this
 * project's calls. The project only names this type.
 */
package com.ncapdevi.fragnav;

public interface FragNavPopController {
}
