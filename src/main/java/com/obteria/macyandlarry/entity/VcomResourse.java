/*
 * Plain holder for the descriptors of one resource file, all kept as public String fields with no
 * accessors or checks.
 */
package com.obteria.macyandlarry.entity;

/**
 * One file of a resource: path is its address on the resource server.
 */
public class VcomResourse {

    public String file_id;
    public String file_name;
    public String file_type;
    public String start_time;
    public String end_time;
    public String path;
}
