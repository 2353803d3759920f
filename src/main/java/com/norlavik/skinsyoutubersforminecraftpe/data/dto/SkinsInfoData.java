package com.norlavik.skinsyoutubersforminecraftpe.data.dto;

/**
 * Counts and author of one skin, as the server sends them (all strings).
 */
public class SkinsInfoData {
    public String id;
    public String likes;
    public String downloads;
    public String views;
    public String author;
}
