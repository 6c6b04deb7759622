/*
 * One block face by local coordinates, compared and hashed by all four fields.
 */
package space.beldetix.paintblocks.common

data class FaceKey(val localX: Int, val localY: Int, val localZ: Int, val face: Face)
