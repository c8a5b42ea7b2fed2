// Stand-in for the world-map mod that the command map draws into: MultiTextureRenderTypeRendererProvider, only what the mod uses.
package xaero.map.graphics.renderer.multitexture;

public class MultiTextureRenderTypeRendererProvider {
}
