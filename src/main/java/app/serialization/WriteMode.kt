package app.serialization

// How a structure is written in JSON: as an object, a list, a map, or a polymorphic [type, value] pair.
enum class WriteMode {
    OBJ,
    LIST,
    MAP,
    POLY_OBJ
}
