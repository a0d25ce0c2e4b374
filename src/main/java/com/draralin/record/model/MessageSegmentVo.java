/*
 * Holds one text segment: start and end values, the original and translated text, a stop string, a
 * speaker, an index and a client id, plus a toString that prints all of them. It is not
 * Serializable and performs no checks, so nothing keeps start at or below end or keeps index
 * unique.
 */
package com.draralin.record.model;

public class MessageSegmentVo {
    private int id;
    private long start;
    private long end;
    private String text;
    private String tranText;
    private String stop;
    private String speaker;

    public String getClientId() {
        return clientId;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    private int index;
    private String clientId;

    public long getEnd() {
        return end;
    }

    public int getId() {
        return id;
    }

    public int getIndex() {
        return index;
    }

    public String getSpeaker() {
        return speaker;
    }

    public long getStart() {
        return start;
    }

    public String getStop() {
        return stop;
    }

    public String getText() {
        return text;
    }

    public String getTranText() {
        return tranText;
    }

    public void setEnd(long end) {
        this.end = end;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setSpeaker(String speaker) {
        this.speaker = speaker;
    }

    public void setStart(long start) {
        this.start = start;
    }

    public void setStop(String stop) {
        this.stop = stop;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setTranText(String tranText) {
        this.tranText = tranText;
    }

    /**
     * Builds the text by plain concatenation, so a null string shows as 'null' inside quotes,
     * indistinguishable from the literal word. For example, a new instance with only id 3 set
     * prints MessageSegmentVo{id=3, start=0, end=0, text='null', tranText='null', stop='null',
     * speaker='null', index=0, clientId='null'}.
     */
    @Override
    public String toString() {
        return "MessageSegmentVo{" +
                "id=" + id +
                ", start=" + start +
                ", end=" + end +
                ", text='" + text + '\'' +
                ", tranText='" + tranText + '\'' +
                ", stop='" + stop + '\'' +
                ", speaker='" + speaker + '\'' +
                ", index=" + index  +
                ", clientId='" + clientId + '\'' +
                '}';
    }
}
