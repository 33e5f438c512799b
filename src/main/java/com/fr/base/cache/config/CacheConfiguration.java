package com.fr.base.cache.config;

import com.fr.base.XMLable;
import com.fr.base.cache.store.MemoryStoreEvictionPolicy;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;

/**
 * The settings of one cache: how many elements it keeps in memory, which it drops first when
 * full, and how long an element lives (0 for no limit).
 */
public class CacheConfiguration implements XMLable {
    public static final String XML_TAG = "CacheConfiguration";

    private int maxElementsInMemory = 1000;
    private MemoryStoreEvictionPolicy memoryStoreEvictionPolicy = MemoryStoreEvictionPolicy.LRU;
    private long timeToIdleSeconds = 0;
    private long timeToLiveSeconds = 0;

    public int getMaxElementsInMemory() {
        return maxElementsInMemory;
    }

    public void setMaxElementsInMemory(int maxElementsInMemory) {
        this.maxElementsInMemory = maxElementsInMemory;
    }

    public MemoryStoreEvictionPolicy getMemoryStoreEvictionPolicy() {
        return memoryStoreEvictionPolicy;
    }

    public void setMemoryStoreEvictionPolicy(MemoryStoreEvictionPolicy policy) {
        this.memoryStoreEvictionPolicy = policy == null ? MemoryStoreEvictionPolicy.LRU : policy;
    }

    /**
     * Takes the policy by its name: LRU, LFU or FIFO.
     */
    public void setMemoryStoreEvictionPolicy(String policy) {
        this.memoryStoreEvictionPolicy = MemoryStoreEvictionPolicy.fromString(policy);
    }

    /**
     * Seconds an element may go unused before it is dropped; 0 for no limit.
     */
    public long getTimeToIdleSeconds() {
        return timeToIdleSeconds;
    }

    public void setTimeToIdleSeconds(long timeToIdleSeconds) {
        this.timeToIdleSeconds = timeToIdleSeconds;
    }

    /**
     * Seconds an element lives at most; 0 for no limit.
     */
    public long getTimeToLiveSeconds() {
        return timeToLiveSeconds;
    }

    public void setTimeToLiveSeconds(long timeToLiveSeconds) {
        this.timeToLiveSeconds = timeToLiveSeconds;
    }

    /**
     * Reads the attributes of the element the reader stands on.
     */
    public void readXML(XMLableReader reader) {
        if (reader.isAttr()) {
            maxElementsInMemory = reader.getAttrAsInt("maxElementsInMemory", maxElementsInMemory);
            setMemoryStoreEvictionPolicy(reader.getAttrAsString("memoryStoreEvictionPolicy",
                    memoryStoreEvictionPolicy.toString()));
            timeToIdleSeconds = reader.getAttrAsLong("timeToIdleSeconds", timeToIdleSeconds);
            timeToLiveSeconds = reader.getAttrAsLong("timeToLiveSeconds", timeToLiveSeconds);
        }
    }

    /**
     * Writes the settings as attributes of the element the caller has opened.
     */
    public void writeXML(XMLPrintWriter writer) {
        writer.attr("maxElementsInMemory", maxElementsInMemory)
                .attr("memoryStoreEvictionPolicy", memoryStoreEvictionPolicy.toString())
                .attr("timeToIdleSeconds", timeToIdleSeconds)
                .attr("timeToLiveSeconds", timeToLiveSeconds);
    }

    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
