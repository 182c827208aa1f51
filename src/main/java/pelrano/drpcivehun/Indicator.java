package pelrano.drpcivehun;

/**
 * One road sign of a category: its name, description and image address.
 */
public class Indicator {
    private String name;
    private String description;
    private String imageUrl;

    public Indicator(String name, String description, String imageUrl) {
        this.name = name;
        this.description = description;
        this.imageUrl = imageUrl;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
