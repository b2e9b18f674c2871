package com.obteria.macyandlarry.entity;

/**
 * Marker for what the legacy HTTP layer returns: every parser.Parser builds one, and a Group of
 * them is one too.
 */
public interface ApplicationEntity {
}
