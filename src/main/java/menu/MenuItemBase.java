package menu;

/**
 * A menu; isCheckable says whether its items may show a check mark.
 */
public class MenuItemBase {
    public boolean isCheckable = true;
}
