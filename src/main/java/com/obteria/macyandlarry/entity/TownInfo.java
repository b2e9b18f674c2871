/*
 * Two public String fields with no logic, filled directly by the parsers.
 */
package com.obteria.macyandlarry.entity;

/**
 * An area (town) of the organisation tree: its id (school_id) and name (AreaListParser,
 * TownListParser).
 */
public class TownInfo implements ApplicationEntity {

    public String school_id;

    public String town_name;
}
