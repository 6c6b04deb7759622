package space.beldetix.paintblocks.common

/** Один штрих на грани блока: точка (u, v), цвет и радиус в пикселях. */
data class Stroke(
  val worldX: Int,
  val worldY: Int,
  val worldZ: Int,
  val face: Face,
  val u: Int,
  val v: Int,
  val argb: Int,
  val radiusPx: Int,
)
