package com.obteria.macyandlarry.business.event;

/**
 * Mutable progress holder; getPercent formats the counts as "current/total", e.g. 3/10.
 */
public class UploadProcessEvent {
    public int current;
    public int total;
    public boolean end;
    public String getPercent(){
        return current+"/"+total;
    }

}
