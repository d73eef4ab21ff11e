package ch.garmevio.common.aboutbox;

/**
 * One app of the more-apps list, parsed from a line "id|name|description|icon|url|price"; icon
 * is a file name under AboutBox_MoreAppsFragment.APP_ICON_WEB_FOLDER, url goes to
 * AppLinks.openAppLink.
 */
public class AppItem {

    public String id;
    public String name;
    public String description;
    public String icon;
    public String url;
    public String price;

    public AppItem(final String line) {
        // Limit -1 keeps empty fields, so a line always gives its six fields in place
        final String[] fields = line.split("\\|", -1);
        // A line with fewer than five '|' throws ArrayIndexOutOfBoundsException here. Fields after
        // the sixth are ignored.
        id = fields[0];
        name = fields[1];
        description = fields[2];
        icon = fields[3];
        url = fields[4];
        price = fields[5];
    }
}
