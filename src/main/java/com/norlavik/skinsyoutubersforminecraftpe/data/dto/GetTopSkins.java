package com.norlavik.skinsyoutubersforminecraftpe.data.dto;

/**
 * One entry of the server's top list.
 */
public class GetTopSkins {
    public int id;
}
