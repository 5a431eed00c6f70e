package app.icon;

/**
 * Direction of a layout axis: AUTO follows the container's component orientation, FORWARD lays out left to right.
 */
final class Constants {
    static final int AUTO = 0;
    static final int FORWARD = 1;
}
