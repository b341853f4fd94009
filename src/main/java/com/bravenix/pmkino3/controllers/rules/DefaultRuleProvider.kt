/*
 * Decides which format icons a performance or movie shows by matching performance attribute ids
 * against four fixed icon definitions. Each slot getter hands its own icon to getIfAttrPresent.
 * listIcons gathers all four slots across a movie's performances into one priority-ordered list
 * without repeats. Subclasses can override the slots and reuse the lookup.
 */
package com.bravenix.pmkino3.controllers.rules

import com.annimon.stream.Optional
import com.annimon.stream.Stream
import com.bravenix.pmkino3.controllers.cinema.CinemaInfoProvider
import com.bravenix.pmkino3.models.Movie
import com.bravenix.pmkino3.models.Performance
import com.bravenix.pmkino3.models.rules.PattrIcon
import de.drivein.android.R

open class DefaultRuleProvider(private val cinemaInfoProvider: CinemaInfoProvider) : CinemaRuleProvider {

  override fun getFirstIcon(p: Performance): Optional<PattrIcon> = getIfAttrPresent(p, PATTR_ICON_2D)

  override fun getThirdIcon(p: Performance): Optional<PattrIcon> = getIfAttrPresent(p, PATTR_ICON_ATMOS)

  override fun getFourthIcon(p: Performance): Optional<PattrIcon> = getIfAttrPresent(p, PATTR_ICON_DBOX)

  override fun listIcons(movie: Movie): List<PattrIcon> {
    // Each performance yields four optionals, and absent ones are dropped. The rest are sorted by
    // descending priority, and distinct collapses an icon matched by several performances into one
    // entry, so a movie with two 3D showings lists the 3D icon once.
    return Stream.of(movie.performances)
        .flatMap {
          Stream.of(
              getFirstIcon(it),
              getSecondIcon(it),
              getThirdIcon(it),
              getFourthIcon(it))
        }
        .filter { it.isPresent }
        .map { it.get() }
        .sortBy { -it.priority }
        .distinct()
        .toList()
  }

  override fun getSecondIcon(p: Performance): Optional<PattrIcon> = getIfAttrPresent(p, PATTR_ICON_3D)

  protected fun getIfAttrPresent(p: Performance, icon: PattrIcon): Optional<PattrIcon> {
    // Throws if a performance has no attribute list, rather than treating it as having no icons.
    val attributes = p.attributes!!
    for (i in attributes.indices) {
      val attribute = attributes[i]
      // Only the first attribute with a matching id decides the result, and later ones are not
      // inspected.
      if (attribute.id == icon.attrId) {
        // the D-BOX icon is only shown when the attribute is really named "D-BOX"
        return if (icon == PATTR_ICON_DBOX && attribute.name != "D-BOX") Optional.empty() else Optional.of(icon)
      }
    }
    return Optional.empty()
  }

  companion object {
    private val PATTR_ICON_2D = PattrIcon.of(1087, R.drawable.ic_2d, 1.545454f, 3)
    private val PATTR_ICON_3D = PattrIcon.of(1088, R.drawable.ic_3d, 1.545454f, 2)
    private val PATTR_ICON_ATMOS = PattrIcon.of(1522, R.drawable.ic_atmos, 2.375f)
    private val PATTR_ICON_DBOX = PattrIcon.of(1666, R.drawable.ic_dbox, 2.68783f)
  }
}
