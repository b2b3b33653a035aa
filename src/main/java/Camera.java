/**
 * The view of the scene: 240 by 320, following the player and kept inside the scene.
 */
public final class Camera {
    public static int getX() {
        return Math.max(0, Math.min(Game.player.props[8] - 120, Game.sceneWidth - 240));
    }

    public static int getY() {
        return Math.max(0, Math.min(Game.player.props[9] - 160, Game.sceneHeight - 320));
    }
}
