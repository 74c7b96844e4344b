/*
 * Marker interface: the classes that implement it form the SDK's public surface.
 */
package com;

public interface IPublic {
}
