/*
 * Event object holding one final boolean flag, set only through its constructor.
 */
package com.obteria.macyandlarry.business.event;

public class ContactUpdateEvent {
   public  final boolean  need_update;

   public ContactUpdateEvent(boolean need_update){
       this.need_update = need_update;
   }
}
