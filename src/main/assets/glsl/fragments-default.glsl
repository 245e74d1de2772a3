#ifdef GL_ES
precision mediump float;
#endif

// Fragment shader for libGDX's DefaultShader: the layer texture lit by the ambient light colour,
// with the blending opacity applied.
varying vec2 v_diffuseUV;
uniform sampler2D u_diffuseTexture;
varying vec3 v_lightDiffuse;
varying float v_opacity;

void main() {
    vec4 diffuse = texture2D(u_diffuseTexture, v_diffuseUV);
    vec3 lit = diffuse.rgb * v_lightDiffuse;
    gl_FragColor.rgb = lit;
    gl_FragColor.a = diffuse.a * v_opacity;
}
