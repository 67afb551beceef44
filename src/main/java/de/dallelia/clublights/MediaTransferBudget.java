/*
 * Caps media chunk sends per game tick across a whole server: eight in total and two per player.
 * Counters reset lazily when a call arrives with a different tick value. Callers check available
 * before sending and call sent after each chunk.
 */
package de.dallelia.clublights;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;

public final class MediaTransferBudget {
 /**
  * Keys are plain objects held weakly, one budget per server instance.
  */
 private static final Map<Object,MediaTransferBudget> SERVERS=new WeakHashMap<>();
 /**
  * Long.MIN_VALUE makes the first call reset.
  */
 private long tick=Long.MIN_VALUE; private int total; private final Map<UUID,Integer> players=new HashMap<>();
 public static MediaTransferBudget get(Object server){return SERVERS.computeIfAbsent(server,k->new MediaTransferBudget());}
 // At most eight chunks per tick in total and two per player.
 public boolean available(long now,UUID player){reset(now);return total<8&&players.getOrDefault(player,0)<2;}
 public void sent(long now,UUID player){reset(now);total++;players.merge(player,1,Integer::sum);}
 /**
  * Any change of tick resets, even backwards, so counts never carry over.
  */
 private void reset(long now){if(tick!=now){tick=now;total=0;players.clear();}}
}
