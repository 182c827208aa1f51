/*
 * Stand-in for the GDPR consent library's ConsentRequest, written from the app's calls: one
 * consent that the user is asked for, with the texts that its screen shows.
 */
package dae.gdprconsent;

import java.io.Serializable;

public class ConsentRequest implements Serializable {
    final String key;
    final boolean checkedByDefault;
    final boolean required;
    final String date;
    final String title;
    final String shortTitle;
    final String link;
    final String text;
    final String longText;

    /**
     * @param checkedByDefault the choice's state before the user has answered
     * @param unused           a flag that this stand-in does not use
     * @param required         the app can't be used while this one is declined
     */
    public ConsentRequest(String key, boolean checkedByDefault, boolean unused, boolean required, String date,
                          String title, String shortTitle, String link, String text, String longText) {
        this.key = key;
        this.checkedByDefault = checkedByDefault;
        this.required = required;
        this.date = date;
        this.title = title;
        this.shortTitle = shortTitle;
        this.link = link;
        this.text = text;
        this.longText = longText;
    }
}
