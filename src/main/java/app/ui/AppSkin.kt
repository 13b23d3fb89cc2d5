/*
 * Builds the game's scene2d skin from the UI texture atlas, derives three scaled fonts from one
 * shared font, and registers the label, button, slider and scroll-pane styles that widgets look up
 * by name. The skin keys styles by type as well as by name, so one name such as "default" or
 * "settings" can hold several styles of different types. Everything happens in the constructor,
 * top to bottom. Some entries read earlier ones with get, so a style copied from another must stay
 * below it.
 */
package app.ui

import analytics.GameApp
import app.game.Theme
import com.badlogic.gdx.graphics.Color
import com.badlogic.gdx.graphics.Texture
import com.badlogic.gdx.graphics.g2d.BitmapFont
import com.badlogic.gdx.scenes.scene2d.ui.Button
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton
import com.badlogic.gdx.scenes.scene2d.ui.ImageTextButton
import com.badlogic.gdx.scenes.scene2d.ui.Label
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane
import com.badlogic.gdx.scenes.scene2d.ui.Skin
import com.badlogic.gdx.scenes.scene2d.ui.Slider
import com.badlogic.gdx.scenes.scene2d.ui.TextButton
import com.badlogic.gdx.scenes.scene2d.utils.Drawable
import graphics.copy

/**
 * Passing the atlas to the Skin constructor makes its regions available by name to get and
 * newDrawable. Any region name used below must exist there, or the lookup throws while the skin is
 * built.
 */
class AppSkin : Skin(GameApp.assets.uiAtlas) {

    /**
     * Alias for the skin, needed inside the style apply blocks where this refers to the style
     * being built.
     */
    val skin = this

    /**
     * Adjusts the shared UI font itself before it is copied. Without integer positions, scaled
     * glyphs can sit at fractional coordinates, and linear filtering smooths them when drawn off
     * their native size. The copies share its textures, so the filter also reaches all three
     * derived fonts.
     */
    private val defaultFontBase = GameApp.assets.uiFont.apply {
        setUseIntegerPositions(false)
        applyTextureFilter(Texture.TextureFilter.Linear)
    }
    /**
     * Each size gets its own copy because scaledFont changes font data in place; scaling the base
     * directly would leave every font at whichever scale ran last.
     */
    private val defaultFont = defaultFontBase.copyFont().scaledFont(0.55f)
    private val bigFont = defaultFontBase.copyFont().scaledFont(0.8f)
    private val smallFont = defaultFontBase.copyFont().scaledFont(0.42f)
    private val translucentWhite = Color(1f, 1f, 1f, 0.8f)
    /**
     * A tint with zero alpha: drawables tinted with it keep their size and padding but draw
     * nothing visible.
     */
    private val transparentWhite = Color(1f, 1f, 1f, 0f)

    init {
        // Registers the 0.55 copy under "default-font" for code that fetches a font by that name.
        add("default-font", defaultFont, BitmapFont::class.java)

        // A horizontally mirrored "thumb-up": flipNamedDrawable flips x by default, and the white
        // tint leaves the colours unchanged.
        addTintedDrawable("thumb-up-left", flipNamedDrawable("thumb-up"))

        // Color(int) reads RGBA8888, so 0x33 means red, green and blue are 0 and alpha is
        // 0x33/255, about 0.2, giving a faint black over "blur".
        addTintedDrawableByName("shadow", "blur", Color(0x33))

        // Texts
        add("default", Label.LabelStyle().apply {
            font = defaultFont
            fontColor = Color.WHITE
        })
        add("big", Label.LabelStyle().apply {
            font = bigFont
            fontColor = Color.WHITE
        })
        add("small", Label.LabelStyle().apply {
            font = smallFont
            fontColor = Color.WHITE
        })

        add("fg", Label.LabelStyle().apply {
            font = defaultFont
            fontColor = Theme.color.foreground
        })
        add("title", Label.LabelStyle().apply {
            font = defaultFont
            fontColor = Theme.color.accent
        })
        add("promo", Label.LabelStyle().apply {
            font = smallFont
            fontColor = Theme.color.foreground
        })
        add("promo-description", Label.LabelStyle().apply {
            font = smallFont
            fontColor = Theme.color.muted
        })
        add("consent", Label.LabelStyle().apply {
            font = smallFont
            fontColor = Color.DARK_GRAY
        })
        add("consent-link", TextButton.TextButtonStyle().apply {
            font = smallFont
            fontColor = Color(0x2196f3ff)
            downFontColor = Color(0x1565c0ff)
        })
        add("consent-yes", TextButton.TextButtonStyle().apply {
            font = smallFont
            fontColor = Color.WHITE
            up = newDrawable("small-fill", Color(0x4caf50ff))
            down = newDrawable("small-fill-down", Color(0x2e7d32ff))
        })
        // Copies "consent-yes" to inherit its font, then swaps the colours. get throws if that
        // style is not registered yet, so this must stay after it.
        val consentNoStyle = TextButton.TextButtonStyle(get("consent-yes", TextButton.TextButtonStyle::class.java))
        consentNoStyle.fontColor = Color(0x607d8bff)
        consentNoStyle.downFontColor = Color(0x37474fff)
        consentNoStyle.up = newDrawable("small", consentNoStyle.fontColor)
        consentNoStyle.down = newDrawable("small-down", consentNoStyle.downFontColor)
        add("consent-no", consentNoStyle)

        // Button, Label, TextButton, ImageButton and ScrollPane each get their own "default" entry
        // without clashing, because lookup is by class and name.
        add("default", Button.ButtonStyle().apply {
            // Asking get for the Drawable class resolves the name through getDrawable, which
            // builds the drawable from the atlas region if none was registered under it.
            up = get("transparent-up", Drawable::class.java)
            down = get("transparent-down", Drawable::class.java)
        })
        add("transparent", Button.ButtonStyle().apply {
            up = get("transparent-up", Drawable::class.java)
            down = get("transparent-down", Drawable::class.java)
        })
        add("transparent-big", Button.ButtonStyle().apply {
            up = newDrawable("square-up", transparentWhite)
            down = newDrawable("square-down", transparentWhite)
        })
        add("ad", Button.ButtonStyle().apply {
            up = tintedDrawable("shadow-fill-small", Color.FOREST)
        })
        add("default", ImageButton.ImageButtonStyle())
        add("default", ScrollPane.ScrollPaneStyle())
        // For each network, registers two ImageButton styles: name-mono, whose icon is tinted
        // muted at rest and accent when pressed, and name, which shows the plain region over the
        // shadow button backgrounds. For "youtube" that gives "youtube-mono" and "youtube".
        arrayOf("facebook", "twitter", "googleplus", "youtube", "instagram").forEach { name ->
            val monoStyleName = name + "-mono"
            add(monoStyleName, ImageButton.ImageButtonStyle().apply {
                up = skin.newTintedRegionDrawable(name + "-mono", Theme.color.muted)
                down = skin.newTintedRegionDrawable(name + "-mono", Theme.color.accent)
            })

            val shadowImageStyle = ImageButton.ImageButtonStyle()
            shadowImageStyle.imageUp = getDrawable(name)
            shadowImageStyle.up = get("shadow-button-up", Drawable::class.java)
            shadowImageStyle.down = get("shadow-button-down", Drawable::class.java)
            add(name, shadowImageStyle)
        }
        // Menu icons are 80% white at rest and opaque white while pressed. The "settings" entry
        // made here is an ImageButton style, separate from the TextButton and Label styles of that
        // name below.
        arrayOf("help", "achievements", "leaderboard", "settings").forEach { name ->
            val color = Color.WHITE.copy(alpha = 0.8f)
            add(name, ImageButton.ImageButtonStyle().apply {
                imageUp = skin.newTintedRegionDrawable(name, color)
                imageDown = skin.newTintedRegionDrawable(name, Color.WHITE)
            })
        }
        add("pause", ImageButton.ImageButtonStyle().apply {
            imageUp = skin.newTintedRegionDrawable("pause", Theme.color.foreground)
            imageDown = skin.newTintedRegionDrawable("pause", Theme.color.accent)
        })
        add("undo", ImageButton.ImageButtonStyle().apply {
            imageUp = skin.newTintedRegionDrawable("undo", Theme.color.foreground)
            imageDown = skin.newTintedRegionDrawable("undo", Theme.color.accent)
        })
        add("exit", ImageButton.ImageButtonStyle().apply {
            imageUp = skin.newTintedRegionDrawable("exit", Theme.color.foreground)
            imageDown = skin.newTintedRegionDrawable("exit", Theme.color.accent)
        })
        add("more-apps", ImageButton.ImageButtonStyle().apply {
            up = skin.newTintedRegionDrawable("more-apps", Theme.color.subtle)
            down = skin.newTintedRegionDrawable("more-apps", Theme.color.highlight)
        })
        add("default", TextButton.TextButtonStyle().apply {
            font = defaultFont
            up = skin.newTintedNinePatchDrawable("small", Theme.color.foreground)
            down = skin.newTintedNinePatchDrawable("small-down", Theme.color.accent)
            fontColor = Theme.color.foreground
            downFontColor = Theme.color.accent
        })
        add("menu", TextButton.TextButtonStyle().apply {
            font = bigFont
            up = skin.newTintedNinePatchDrawable("button", Theme.color.buttonBackground)
            fontColor = Theme.color.foreground
            downFontColor = Theme.color.accent
        })
        // Shares the name "menu" with the TextButton style above; which one a widget receives
        // depends on the style class it asks for.
        add("menu", Button.ButtonStyle().apply {
            up = get("button-round", Drawable::class.java)
        })
        add("menu2", Button.ButtonStyle().apply {
            up = get("button-round", Drawable::class.java)
        })
        add("button-green", Button.ButtonStyle().apply {
            // tintedDrawableFromArgb takes a Long because literals such as 0xf44336ff exceed Int;
            // narrowing keeps the bits, and Color reads them as RGBA8888. So 0x3ccf50aa is a green
            // at alpha 0xaa/255, about 0.67, while 0xf44336ff is opaque.
            up = tintedDrawableFromArgb("button-round-fill", 0x3ccf50aa)
        })
        add("button-cyan", Button.ButtonStyle().apply {
            up = tintedDrawableFromArgb("button-round-fill", 0x00796bff)
        })
        add("button-red", Button.ButtonStyle().apply {
            up = tintedDrawableFromArgb("button-round-fill", 0xf44336ff)
        })
        add("button-big", Button.ButtonStyle().apply {
            up = tintedDrawableFromArgb("round-big", 0x3ccf50aa)
        })

        add("button-rate", Button.ButtonStyle().apply {
            up = tintedDrawable("button-round", Color(0x00ffbbff))
            down = tintedDrawable("button-round", Color(0x55ffeeff))
        })

        add("settings", TextButton.TextButtonStyle().apply {
            font = defaultFont
            up = skin.newTintedNinePatchDrawable("transparent-up", Theme.color.foreground)
            down = skin.newTintedNinePatchDrawable("transparent-down", Theme.color.accent)
            fontColor = Theme.color.foreground
            downFontColor = Theme.color.accent
        })
        add("settings-menu", TextButton.TextButtonStyle().apply {
            font = defaultFont
            up = skin.newTintedNinePatchDrawable("transparent-up", Theme.color.foreground)
            down = skin.newTintedNinePatchDrawable("transparent-down", Theme.color.accent)
            fontColor = Theme.color.foreground
            downFontColor = Theme.color.accent
            // Reusing the pressed drawable as the checked one makes the selected settings entry
            // look pressed.
            checked = down
        })

        add("website", ImageTextButton.ImageTextButtonStyle().apply {
            font = defaultFont
            fontColor = Theme.color.link
            up = get("transparent-up", Drawable::class.java)
            down = newDrawable("transparent-down", transparentWhite)
            imageUp = skin.newTintedRegionDrawable("logo", Theme.color.foreground)
        })

        add("settings", Label.LabelStyle().apply {
            font = defaultFont
            fontColor = Theme.color.foreground
        })
        add("rate", Label.LabelStyle().apply {
            font = smallFont
            fontColor = Color.BLACK.copy(alpha = 0.8f)
        })
        add("rate-yes", TextButton.TextButtonStyle().apply {
            font = smallFont
            fontColor = Color.WHITE
            up = newDrawable("small-fill", Color.FOREST)
            down = newDrawable("small-fill-down", Color.LIME)
        })
        // Copies "rate-yes" for its font and backgrounds, then overrides them; must stay after
        // that style is added.
        add("rate-no", TextButton.TextButtonStyle(get("rate-yes", TextButton.TextButtonStyle::class.java)).also { v ->
            v.fontColor = Color.BLACK.copy(alpha = 0.5f)
            v.up = newDrawable("small", Color.LIGHT_GRAY)
            v.down = get("small-down", Drawable::class.java)
        })

        arrayOf("home", "share", "restart").forEach { name ->
            add(name, ImageButton.ImageButtonStyle().apply {
                // also sets the alpha on the colour object that Theme.color.foreground returns and
                // passes that same object on. 0.8 × 0.4 gives 0.32 here, and 0.8 × 0.5 gives 0.4
                // for the accent below.
                imageUp = skin.newTintedRegionDrawable(name,
                        Theme.color.foreground.also { it.a = translucentWhite.a * 0.4f })
                imageDown = skin.newTintedRegionDrawable(name,
                        Theme.color.accent.also { it.a = translucentWhite.a * 0.5f })
            })
        }

        add("tutorial-label", Label.LabelStyle().apply {
            font = defaultFont
            fontColor = Color.BLACK
        })
        add("game-label", Label.LabelStyle().apply {
            font = bigFont
            fontColor = Theme.color.foreground
        })
        add("back", ImageTextButton.ImageTextButtonStyle().apply {
            font = bigFont
            fontColor = Theme.color.foreground
            up = newDrawable("solid", Color(0.5f, 0.5f, 0.5f, 0.25f))
            imageUp = skin.newTintedRegionDrawable("back", Theme.color.foreground)
            imageDown = skin.newTintedRegionDrawable("back", Theme.color.accent)
        })

        // sliders
        add("default-horizontal", Slider.SliderStyle().apply {
            // The part of the track before the knob is tinted highlight and the part after it
            // muted, so the filled length shows the value.
            background = newDrawable("default-slider")
            knob = skin.newTintedRegionDrawable("knob", Theme.color.foreground)
            knobDown = skin.newTintedRegionDrawable("knob-down", Theme.color.accent)
            knobBefore = skin.newTintedNinePatchDrawable("default-slider", Theme.color.highlight)
            knobAfter = skin.newTintedNinePatchDrawable("default-slider", Theme.color.muted)
        })
        add("url", TextButton.TextButtonStyle().apply {
            font = defaultFont
            fontColor = Theme.color.link
            downFontColor = Theme.color.accent
        })
        add("button-transparent", Button.ButtonStyle().apply {
            // Color.CLEAR hides these regions but keeps their size and padding, giving the button
            // an invisible hit area.
            up = tintedDrawable("button-up", Color.CLEAR)
            down = tintedDrawable("button-down", Color.CLEAR)
        })
        add("button-small-transparent", Button.ButtonStyle().apply {
            up = tintedDrawable("small", Color.CLEAR)
            down = tintedDrawable("small-down", Color.CLEAR)
        })
        add("tutorial-button", Button.ButtonStyle().apply {
            up = newDrawable("button-round-small", Color(0x546e7a66))
            down = newDrawable("button-round-small", Color(0x546e7aaa))
        })

        add("sound", ImageButton.ImageButtonStyle().apply {
            // Unchecked shows white at alpha 0x77, about 0.47, and checked shows opaque white, so
            // the toggle reads as off or on.
            imageUp = tintedDrawableFromArgb("sound", 0xffffff77)
            imageChecked = tintedDrawableFromArgb("sound", 0xffffffff)
        })
        add("vibrate", ImageButton.ImageButtonStyle().apply {
            imageUp = tintedDrawableFromArgb("vibrate", 0xffffff77)
            imageChecked = tintedDrawableFromArgb("vibrate", 0xffffffff)
        })
        add("undo-icon", ImageButton.ImageButtonStyle().apply {
            imageUp = tintedDrawableFromArgb("undo-icon", 0xffffff77)
            imageChecked = tintedDrawableFromArgb("undo-icon", 0xffffffff)
        })
        add("game-services", ImageButton.ImageButtonStyle().apply {
            // The region name comes from the game services object; if the atlas has no region of
            // that name, the lookup throws while the skin is built.
            imageUp = tintedDrawableFromArgb(GameApp.gameServices.iconName, 0xffffff77)
            imageChecked = tintedDrawableFromArgb(GameApp.gameServices.iconName, 0xffffffff)
        })
    }
}
