/*
 * Fills a RecyclerView with HotShortcut tiles in one of two modes chosen by loadShortcuts. Home
 * mode shows up to five stored shortcuts ordered by position, or a default set built from main
 * tiles, Recommend rows and resource flags. Dialog mode lists every main tile, every Recommend row
 * and a generated charge entry in a three-column grid. A charge-enabled flag from the stored
 * config decides whether recommendations are used and whether PAYBOOM shortcuts are kept. Clicks
 * go to the ShortcutListener, which is dereferenced with !!, so setRecommendViewListener must be
 * called before the user can tap a tile.
 */
package com.lannedor.mbank.view.recommend

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.lannedor.mbank.databaseModel.HotShortcut
import com.lannedor.mbank.databaseModel.Recommend
import com.lannedor.mbank.enums.HotShortcutType
import com.lannedor.mbank.enums.TileItemType
import com.lannedor.mbank.sina.R
import com.lannedor.mbank.view.RtlGridLayoutManager

import unnamed.ChargeGenerator
import unnamed.ColorMapper
import com.orm.SugarRecord
import unnamed.HotShortcutAdapter
import unnamed.PreferenceStore
import unnamed.ShortcutAdapter
import unnamed.ShortcutListener
import unnamed.TileBuilder
import unnamed.TopChargeItem

class RecommendHotView(context: Context, attrs: AttributeSet) : LinearLayout(context, attrs) {
  private var recyclerView: RecyclerView? = null
  /**
   * Last list loaded or rewritten; set by loadShortcuts and moveShortcut.
   */
  private var shortcuts: MutableList<HotShortcut>? = null
  private var listener: ShortcutListener? = null
  /**
   * Home-grid column count. It is set to the list size only when that size is 5 or fewer, so a
   * later list longer than five keeps the previous value.
   */
  private var spanCount = 5
  /**
   * Last generated charge item; reset to null whenever generation throws.
   */
  private var chargeItem: TopChargeItem? = null


  /**
   * The layout is inflated before the lookup, otherwise rv_tile would not be found and the !!
   * calls in the setup methods would throw.
   */
  init {
    View.inflate(context, R.layout.tile_view, this)
    initRecyclerView()
  }

  fun setRecommendViewListener(listener: ShortcutListener) {
    this.listener = listener
  }

  fun loadShortcuts(onHome: Boolean) {
    if (onHome) {
      // Every row is loaded only to test for an empty table. When it is empty, defaults are built
      // but not saved.
      if (SugarRecord.listAll(HotShortcut::class.java).size > 0) {
        shortcuts = SugarRecord.findWithQuery(HotShortcut::class.java, "SELECT * FROM Hot_Shortcut ORDER BY position ASC limit 5")
        val config = PreferenceStore.getMbankConfig()
        val charge = if (config != null) {
          val chargeStatus = config.getChargeStatus(context.resources)
          if (chargeStatus != null && chargeStatus.isEnabled)
            true
          else
            false
        } else false
        // An index loop is used because the list is changed while it is being walked.
        var i = 0
        while (i < shortcuts!!.size) {
          val shortcut = shortcuts!![i]
          // This check comes first, so a shortcut with this fragment_id is never replaced, even if
          // it is PAYBOOM.
          if (shortcut.fragment_id?.equals(1003) == true) {
            shortcut.itemType = TileItemType.WITH_BUNDLE
          } else if (!charge && "PAYBOOM".equals(shortcut.hotShortcutType, true)) {
            // replace the shortcut with the first tile that is not shown yet
            val old = shortcuts!!.removeAt(i)
            // Picks the first main tile whose key is not already in the list. The removed shortcut
            // is already gone by then.
            val tile = TileBuilder.getInstance().createMainTiles(context)
                .firstOrNull { newTile -> shortcuts!!.none { newTile.key == it.key } }
            if (tile != null) {
              val new = HotShortcut(tile.id, tile.title, tile.enabled, tile.key, tile.position, tile.itemType, tile.fragment)
              // The replacement takes the removed slot's stored position, so the position order is
              // kept.
              new.position = old.position
              shortcuts!!.add(i, new)
            } else {
              // With no replacement the list has shrunk. The decrement cancels the i++, so the
              // item that moved into index i is checked next.
              i--
            }
          }
          i++
        }
      } else
        shortcuts = buildShortcuts(false)

      setupRvItem(shortcuts)
    } else {
      // Dialog mode does not read the stored table.
      shortcuts = getAllShortcuts()
      setupRvDialogItem(shortcuts)
    }
  }

  fun initRecyclerView() {
    recyclerView = findViewById(R.id.rv_tile)
  }

  /**
   * A new adapter is attached even for a null or empty list, so the grid shows nothing; a layout
   * manager is assigned only when there are items.
   */
  private fun setupRvDialogItem(shortcuts: List<HotShortcut>?) {
    val rvAdapter = HotShortcutAdapter(context)
    recyclerView!!.adapter = rvAdapter

    if (shortcuts != null && shortcuts.isNotEmpty()) {
      rvAdapter.updateShortcuts(shortcuts) { hotShortcut -> listener!!.onShortcutClick(hotShortcut) }
      recyclerView!!.layoutManager = RtlGridLayoutManager(context, 3)
    }
  }

  private fun setupRvItem(shortcuts: List<HotShortcut>?) {
    val rvAdapter = ShortcutAdapter(context)
    recyclerView!!.adapter = rvAdapter

    if (shortcuts != null && shortcuts.isNotEmpty()) {
      rvAdapter.updateShortcuts(shortcuts, object : ShortcutListener {
        override fun onShortcutClick(hotShortcut: HotShortcut) {
          // Regex.matches needs a full match, so the type must equal the enum name.
          if (Regex(HotShortcutType.CHARGE_PACKAGE.name).matches(hotShortcut.hotShortcutType))
            // If generation throws, the click does nothing and chargeItem is cleared.
            try {
              chargeItem = ChargeGenerator.getInstance().generate()
              listener!!.onChargeClick(chargeItem)
            } catch (e: Exception) {
              chargeItem = null
            }
          else {
            listener!!.onShortcutClick(hotShortcut)
          }
        }

        override fun onShortcutLongClick(hotShortcut: HotShortcut) {
          listener!!.onShortcutLongClick(hotShortcut)
        }

        // Charge clicks from the adapter are ignored; this wrapper raises onChargeClick itself for
        // CHARGE_PACKAGE items.
        override fun onChargeClick(chargeOrInternet: TopChargeItem) {

        }
      })
      if (shortcuts.size <= 5)
        spanCount = shortcuts.size
      recyclerView!!.layoutManager = RtlGridLayoutManager(context, spanCount)
    }

  }

  /**
   * Builds five slots. Money transfer goes to 1 and sim charge to 2. Slot 3 holds a recommendation
   * when charge is enabled and Recommend rows exist, otherwise a flag-chosen tile; slots 4 and 5
   * also depend on the flags. Failures while building tiles, reading the config or placing tiles
   * return null. A failure while choosing a recommendation is only printed.
   */
  fun buildShortcuts(updateShortcutDb: Boolean): MutableList<HotShortcut>? {
    val selectedShortcuts = mutableListOf<HotShortcut>()
    val tiles = mutableListOf<HotShortcut>()
    var recommendList = emptyList<Recommend>()
    var charge = false
    try {
      val createMainTiles = TileBuilder.getInstance().createMainTiles(context)
      createMainTiles.forEach {
        tiles.add(HotShortcut(it.id, it.title, it.enabled, it.key, it.position, it.itemType, it.fragment))
      }

      findAndPositionShortcut("TILE_Money_transfer", tiles, 1)?.let {
        selectedShortcuts.add(it)
      }

      findAndPositionShortcut("TILE_sim_charge", tiles, 2)?.let {
        selectedShortcuts.add(it)
      }
      val config = PreferenceStore.getMbankConfig()
      charge = if (config != null) {
        val chargeStatus = config.getChargeStatus(context.resources)
        chargeStatus != null && chargeStatus.isEnabled
      } else false
      recommendList = if (charge) {
        SugarRecord.listAll(Recommend::class.java) as ArrayList<Recommend>
      } else
        emptyList()
    } catch (e: Exception) {
      return null
    }
    try {
      if (charge && recommendList.isNotEmpty()) {
        // prefer the recommendation with this promotion id, otherwise take the first one
        var recommendFound = false
        for (recommend in recommendList) {
          // A fixed promotion id is preferred; otherwise the first row is used.
          if (recommend.promotionId == 440169L) {
            val recommendValue = HotShortcut(recommend.promotionId, recommend.title, recommend.subtitle, recommend.url, recommend.imageUrl, recommend.color, recommend.type, recommend.intentKey)
            recommendValue.position = 3
            selectedShortcuts.add(recommendValue)
            recommendFound = true
            break
          }
        }
        if (!recommendFound) {
          recommendList[0].let {
            val recommendValue = HotShortcut(it.promotionId, it.title, it.subtitle, it.url, it.imageUrl, it.color, it.type, it.intentKey)
            recommendValue.position = 3
            selectedShortcuts.add(recommendValue)
          }
        }
      }
    } catch (e: Exception) {
      e.printStackTrace()
    }
    try {
      // Example: is_asr24_services false, loan_instead_of_bill true and no recommendations gives
      // bill 3, accounts 4, loan 5. With loan_instead_of_bill false the order is loan, accounts,
      // bill. For ASR users it is accounts, bill, loan.
      val isAsrServicesUser = resources.getBoolean(R.bool.is_asr24_services)
      if (!isAsrServicesUser && resources.getBoolean(R.bool.loan_instead_of_bill)) {

        // recommendList is also empty when charge is disabled, so slot 3 then always gets a tile.
        if (recommendList.isEmpty())
          findAndPositionShortcut("TILE_bill", tiles, 3)?.let {
            selectedShortcuts.add(it)
          }

        findAndPositionShortcut("TILE_ACCOUNTs", tiles, 4)?.let {
          selectedShortcuts.add(it)
        }

        findAndPositionShortcut("TILE_LOAN", tiles, 5)?.let {
          selectedShortcuts.add(it)
        }
      } else if (!isAsrServicesUser) {
        if (recommendList.isEmpty())
          findAndPositionShortcut("TILE_LOAN", tiles, 3)?.let {
            selectedShortcuts.add(it)
          }

        findAndPositionShortcut("TILE_ACCOUNTs", tiles, 4)?.let {
          selectedShortcuts.add(it)
        }

        findAndPositionShortcut("TILE_bill", tiles, 5)?.let {
          selectedShortcuts.add(it)
        }
      } else if (isAsrServicesUser) {
        if (recommendList.isEmpty())
          findAndPositionShortcut("TILE_ACCOUNTs", tiles, 3)?.let {
            selectedShortcuts.add(it)
          }
        findAndPositionShortcut("TILE_bill", tiles, 4)?.let {
          selectedShortcuts.add(it)
        }
        findAndPositionShortcut("TILE_LOAN", tiles, 5)?.let {
          selectedShortcuts.add(it)
        }
      }

      // Rows are appended without clearing the table; moveShortcut asks for this only when the
      // table is empty.
      if (updateShortcutDb)
        saveShortcuts(selectedShortcuts)
    } catch (e: Exception) {
      return null
    }

    return selectedShortcuts
  }

  /**
   * Seeds the table with defaults when it is empty, so replaceShortcut has stored rows to match by
   * position. Only the field is updated; the grid is not re-bound here.
   */
  fun moveShortcut(from: HotShortcut, to: HotShortcut) {
    if (SugarRecord.listAll(HotShortcut::class.java).size == 0)
      buildShortcuts(true)
    shortcuts = replaceShortcut(from, to)

  }

  fun saveShortcuts(shortcuts: List<HotShortcut>) {
    shortcuts.forEach {
      it.save()
    }
  }

  fun clearShortcuts() {
    SugarRecord.deleteAll(HotShortcut::class.java)
  }

  /**
   * Each stored row whose position equals old.position is swapped for new at that position.
   * Example: stored positions 1–5 and old.position 3 replace only the third row. When no row
   * matches, the list is rewritten unchanged.
   */
  fun replaceShortcut(old: HotShortcut, new: HotShortcut): MutableList<HotShortcut> {
    val shortcuts = SugarRecord.listAll(HotShortcut::class.java)
    val newList = mutableListOf<HotShortcut>()
    shortcuts.forEach {
      if (it.position == old.position) {
        new.position = old.position
        newList += new
      } else
        newList += it
    }
    // The table is wiped before saving, so the replaced row does not survive beside its
    // substitute.
    clearShortcuts()
    saveShortcuts(newList)
    return newList
  }

  /**
   * Returns null if tile creation, config reading or building the charge entry throws. A failed
   * charge generation alone only leaves out the charge entry.
   */
  fun getAllShortcuts(): MutableList<HotShortcut>? {
    try {
      val shortcuts = mutableListOf<HotShortcut>()
      val createMainTiles = TileBuilder.getInstance().createMainTiles(context)
      createMainTiles.forEach {
        shortcuts.add(HotShortcut(it.id, it.title, it.enabled, it.key, it.position, it.itemType, it.fragment))
      }
      val config = PreferenceStore.getMbankConfig()
      val charge = if (config != null) {
        val chargeStatus = config.getChargeStatus(context.resources)
        if (chargeStatus != null && chargeStatus.isEnabled)
          true
        else
          false
      } else false
      if (charge) {
        val list = SugarRecord.listAll(Recommend::class.java) as ArrayList<Recommend>
        list.forEach {
          shortcuts.add(HotShortcut(it.promotionId, it.title, it.subtitle, it.url, it.imageUrl, it.color, it.type, it.intentKey))
        }
      }
      try {
        chargeItem = ChargeGenerator.getInstance().generate()
      } catch (e: Exception) {
        chargeItem = null
      }
      // The charge entry is added only when a generated item has an amount. chargeType 2 and 7
      // pick their titles; any other value gets an empty title.
      if (chargeItem != null && chargeItem!!.amount != null) {
        val title: String
        if (chargeItem!!.chargeType == 2)
          title = context.resources.getString(R.string.top_charge)
        else if (chargeItem!!.chargeType == 7)
          title = context.resources.getString(R.string.top_package)
        else
          title = ""
        // The amount, truncated to Int, is the first constructor argument.
        val chargeType = chargeItem!!.amount!!.toInt()
        val desc = "${context.resources.getString(R.string.phone_number)} : ${chargeItem!!.phoneNumber}"
        val color = ContextCompat.getColor(context, ColorMapper.getColorRes(chargeItem!!.operator))
        shortcuts.add(HotShortcut(chargeType, title, desc, color))
      }

      return shortcuts
    } catch (e: Exception) {
      return null
    }
  }

  /**
   * Returns the first shortcut whose key fully matches the regex and sets its position. That item
   * belongs to the caller's list, so the change shows there too. Returns null when nothing
   * matches. A null key throws, which buildShortcuts turns into a null result.
   */
  fun findAndPositionShortcut(key: String, shortcuts: List<HotShortcut>, position: Long?): HotShortcut? {
    shortcuts.forEach {
      if (Regex(key).matches(it.key!!)) {
        it.position = position
        return it
      }
    }
    return null
  }
}
