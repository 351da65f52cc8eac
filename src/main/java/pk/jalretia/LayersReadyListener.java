/*
 * Called by LayerDialogFragment after the chosen visibility has been applied to the layers and
 * saved.
 */
package pk.jalretia;

/**
 * レイヤーの準備（表示選択）完了のリスナ.
 */
public interface LayersReadyListener {
    public void onLayersReady();
}
