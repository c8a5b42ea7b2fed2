// Stand-in for the world-map mod that the command map draws into: MultiTextureRenderTypeRendererProvider, only what the mod uses.
package xaero.map.graphics.renderer.multitexture;

/** Batches textured map draws; nothing is drawn here. */
public class MultiTextureRenderTypeRendererProvider {}
