package com.daldarix.sounds.model;

/**
 * One lullaby stream; the id is its position in the stream list.
 */
public class Stream {
    /**
     * Also used as the streams grid's item id, and stays equal to the stream's place in that list.
     */
    private int id;
    private String url;
    private String title;
    private String description;
    /**
     * Both images are drawable resource ids, passed straight to setImageResource.
     */
    private int image;
    private int smallImage;

    /**
     * image is what the main screen shows, smallImage the per-stream image of the streams grid.
     */
    public Stream(int id, String url, String title, String description, int image, int smallImage) {
        this.id = id;
        this.url = url;
        this.title = title;
        this.description = description;
        this.image = image;
        this.smallImage = smallImage;
    }

    public int getId() {
        return id;
    }

    public String getUrl() {
        return url;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public int getImage() {
        return image;
    }

    public int getSmallImage() {
        return smallImage;
    }
}
