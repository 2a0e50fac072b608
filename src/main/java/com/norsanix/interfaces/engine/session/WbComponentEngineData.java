/*
 * Mutable holder for one whiteboard drawing element: its WhiteboardConstants.ShapeType, style as a
 * color string and int size, placement on a board (index, sequence, width, height), geometry as
 * strings, optional text or image URL, and timing. Getters and setters store values unchecked.
 * WbEngineData nests one instance as its component data.
 */
package com.norsanix.interfaces.engine.session;

import com.norsanix.Utilities.WhiteboardConstants;

public class WbComponentEngineData {

    /**
     * Null until set, so readers must handle a missing shape type.
     */
    private WhiteboardConstants.ShapeType shapeType;

    private String color;

    /**
     * Primitive ints default to 0, so an unset size, board index, sequence, width or height reads
     * as 0 and cannot be told apart from a real zero.
     */
    private int size;
    

    /**
     * id and serverId are separate strings; nothing here links one to the other.
     */
    private String id;

    private int boardIndex;
    
    private int boardSequence;

    private int boardWidth;

    private int boardHeight;

    /**
     * Points and coordinates are opaque strings; their format is decided by whoever sets and reads
     * them.
     */
    private String startPoint;

    private String endPoint;

    private String coordinates;
    
    private String serverId;
    
    private String text;
    
    private String imageUrl;
    
    /**
     * relativeTime is a primitive long defaulting to 0, while timeToDraw below is a boxed Long
     * that stays null when unset.
     */
    private long relativeTime;

    private Long timeToDraw;

    public long getRelativeTime() {
        return relativeTime;
    }

    public void setRelativeTime(long relativeTime) {
        this.relativeTime = relativeTime;
    }

    public WhiteboardConstants.ShapeType getShapeType() {
        return shapeType;
    }

    public void setShapeType(WhiteboardConstants.ShapeType shapeType) {
        this.shapeType = shapeType;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getBoardIndex() {
        return boardIndex;
    }

    public void setBoardIndex(int boardIndex) {
        this.boardIndex = boardIndex;
    }

    public int getBoardWidth() {
        return boardWidth;
    }

    public void setBoardWidth(int boardWidth) {
        this.boardWidth = boardWidth;
    }

    public int getBoardHeight() {
        return boardHeight;
    }

    public void setBoardHeight(int boardHeight) {
        this.boardHeight = boardHeight;
    }

    public String getStartPoint() {
        return startPoint;
    }

    public void setStartPoint(String startPoint) {
        this.startPoint = startPoint;
    }

    public String getEndPoint() {
        return endPoint;
    }

    public void setEndPoint(String endPoint) {
        this.endPoint = endPoint;
    }

    public String getCoordinates() {
        return coordinates;
    }

    public void setCoordinates(String coordinates) {
        this.coordinates = coordinates;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public Long getTimeToDraw() {
        return timeToDraw;
    }

    public void setTimeToDraw(Long timeToDraw) {
        this.timeToDraw = timeToDraw;
    }

    public void setBoardSequence(int boardSequence) {
        this.boardSequence = boardSequence;
    }

    public int getBoardSequence() {
        return boardSequence;
    }

    
}
