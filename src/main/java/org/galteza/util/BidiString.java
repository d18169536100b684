package org.galteza.util;

import java.util.BitSet;
import java.util.Locale;

final public class BidiString {

    /**
     * The class to apply the Unicode Bidirectional Algorithm over a String.
     * This object provides a reference to an input array, and replaces the contents
     * of each in turn with each step in applying the UBA.
     */

    static {
        // Pairs of (character, mirrored character)
        int[] MIRROR_MAPPINGS = {
            40, 41, 41, 40, 60, 62, 62, 60, 91, 93, 93, 91, 123, 125, 125, 123,
            171, 187, 187, 171, 3898, 3899, 3899, 3898, 3900, 3901, 3901, 3900, 5787, 5788, 5788, 5787,
            8249, 8250, 8250, 8249, 8261, 8262, 8262, 8261, 8317, 8318, 8318, 8317, 8333, 8334, 8334, 8333,
            8712, 8715, 8713, 8716, 8714, 8717, 8715, 8712, 8716, 8713, 8717, 8714, 8725, 10741, 8735, 11262,
            8736, 10659, 8737, 10651, 8738, 10656, 8740, 10990, 8764, 8765, 8765, 8764, 8771, 8909, 8773, 8780,
            8780, 8773, 8786, 8787, 8787, 8786, 8788, 8789, 8789, 8788, 8804, 8805, 8805, 8804, 8806, 8807,
            8807, 8806, 8808, 8809, 8809, 8808, 8810, 8811, 8811, 8810, 8814, 8815, 8815, 8814, 8816, 8817,
            8817, 8816, 8818, 8819, 8819, 8818, 8820, 8821, 8821, 8820, 8822, 8823, 8823, 8822, 8824, 8825,
            8825, 8824, 8826, 8827, 8827, 8826, 8828, 8829, 8829, 8828, 8830, 8831, 8831, 8830, 8832, 8833,
            8833, 8832, 8834, 8835, 8835, 8834, 8836, 8837, 8837, 8836, 8838, 8839, 8839, 8838, 8840, 8841,
            8841, 8840, 8842, 8843, 8843, 8842, 8847, 8848, 8848, 8847, 8849, 8850, 8850, 8849, 8856, 10680,
            8866, 8867, 8867, 8866, 8870, 10974, 8872, 10980, 8873, 10979, 8875, 10981, 8880, 8881, 8881, 8880,
            8882, 8883, 8883, 8882, 8884, 8885, 8885, 8884, 8886, 8887, 8887, 8886, 8888, 10204, 8905, 8906,
            8906, 8905, 8907, 8908, 8908, 8907, 8909, 8771, 8912, 8913, 8913, 8912, 8918, 8919, 8919, 8918,
            8920, 8921, 8921, 8920, 8922, 8923, 8923, 8922, 8924, 8925, 8925, 8924, 8926, 8927, 8927, 8926,
            8928, 8929, 8929, 8928, 8930, 8931, 8931, 8930, 8932, 8933, 8933, 8932, 8934, 8935, 8935, 8934,
            8936, 8937, 8937, 8936, 8938, 8939, 8939, 8938, 8940, 8941, 8941, 8940, 8944, 8945, 8945, 8944,
            8946, 8954, 8947, 8955, 8948, 8956, 8950, 8957, 8951, 8958, 8954, 8946, 8955, 8947, 8956, 8948,
            8957, 8950, 8958, 8951, 8968, 8969, 8969, 8968, 8970, 8971, 8971, 8970, 9001, 9002, 9002, 9001,
            10088, 10089, 10089, 10088, 10090, 10091, 10091, 10090, 10092, 10093, 10093, 10092, 10094, 10095, 10095, 10094,
            10096, 10097, 10097, 10096, 10098, 10099, 10099, 10098, 10100, 10101, 10101, 10100, 10179, 10180, 10180, 10179,
            10181, 10182, 10182, 10181, 10184, 10185, 10185, 10184, 10187, 10189, 10189, 10187, 10197, 10198, 10198, 10197,
            10204, 8888, 10205, 10206, 10206, 10205, 10210, 10211, 10211, 10210, 10212, 10213, 10213, 10212, 10214, 10215,
            10215, 10214, 10216, 10217, 10217, 10216, 10218, 10219, 10219, 10218, 10220, 10221, 10221, 10220, 10222, 10223,
            10223, 10222, 10627, 10628, 10628, 10627, 10629, 10630, 10630, 10629, 10631, 10632, 10632, 10631, 10633, 10634,
            10634, 10633, 10635, 10636, 10636, 10635, 10637, 10640, 10638, 10639, 10639, 10638, 10640, 10637, 10641, 10642,
            10642, 10641, 10643, 10644, 10644, 10643, 10645, 10646, 10646, 10645, 10647, 10648, 10648, 10647, 10651, 8737,
            10656, 8738, 10659, 8736, 10660, 10661, 10661, 10660, 10664, 10665, 10665, 10664, 10666, 10667, 10667, 10666,
            10668, 10669, 10669, 10668, 10670, 10671, 10671, 10670, 10680, 8856, 10688, 10689, 10689, 10688, 10692, 10693,
            10693, 10692, 10703, 10704, 10704, 10703, 10705, 10706, 10706, 10705, 10708, 10709, 10709, 10708, 10712, 10713,
            10713, 10712, 10714, 10715, 10715, 10714, 10728, 10729, 10729, 10728, 10741, 8725, 10744, 10745, 10745, 10744,
            10748, 10749, 10749, 10748, 10795, 10796, 10796, 10795, 10797, 10798, 10798, 10797, 10804, 10805, 10805, 10804,
            10812, 10813, 10813, 10812, 10852, 10853, 10853, 10852, 10873, 10874, 10874, 10873, 10875, 10876, 10876, 10875,
            10877, 10878, 10878, 10877, 10879, 10880, 10880, 10879, 10881, 10882, 10882, 10881, 10883, 10884, 10884, 10883,
            10885, 10886, 10886, 10885, 10887, 10888, 10888, 10887, 10889, 10890, 10890, 10889, 10891, 10892, 10892, 10891,
            10893, 10894, 10894, 10893, 10895, 10896, 10896, 10895, 10897, 10898, 10898, 10897, 10899, 10900, 10900, 10899,
            10901, 10902, 10902, 10901, 10903, 10904, 10904, 10903, 10905, 10906, 10906, 10905, 10907, 10908, 10908, 10907,
            10909, 10910, 10910, 10909, 10911, 10912, 10912, 10911, 10913, 10914, 10914, 10913, 10918, 10919, 10919, 10918,
            10920, 10921, 10921, 10920, 10922, 10923, 10923, 10922, 10924, 10925, 10925, 10924, 10927, 10928, 10928, 10927,
            10929, 10930, 10930, 10929, 10931, 10932, 10932, 10931, 10933, 10934, 10934, 10933, 10935, 10936, 10936, 10935,
            10937, 10938, 10938, 10937, 10939, 10940, 10940, 10939, 10941, 10942, 10942, 10941, 10943, 10944, 10944, 10943,
            10945, 10946, 10946, 10945, 10947, 10948, 10948, 10947, 10949, 10950, 10950, 10949, 10951, 10952, 10952, 10951,
            10953, 10954, 10954, 10953, 10955, 10956, 10956, 10955, 10957, 10958, 10958, 10957, 10959, 10960, 10960, 10959,
            10961, 10962, 10962, 10961, 10963, 10964, 10964, 10963, 10965, 10966, 10966, 10965, 10974, 8870, 10979, 8873,
            10980, 8872, 10981, 8875, 10988, 10989, 10989, 10988, 10990, 8740, 10999, 11000, 11000, 10999, 11001, 11002,
            11002, 11001, 11262, 8735, 11778, 11779, 11779, 11778, 11780, 11781, 11781, 11780, 11785, 11786, 11786, 11785,
            11788, 11789, 11789, 11788, 11804, 11805, 11805, 11804, 11808, 11809, 11809, 11808, 11810, 11811, 11811, 11810,
            11812, 11813, 11813, 11812, 11814, 11815, 11815, 11814, 11816, 11817, 11817, 11816, 11861, 11862, 11862, 11861,
            11863, 11864, 11864, 11863, 11865, 11866, 11866, 11865, 11867, 11868, 11868, 11867, 12296, 12297, 12297, 12296,
            12298, 12299, 12299, 12298, 12300, 12301, 12301, 12300, 12302, 12303, 12303, 12302, 12304, 12305, 12305, 12304,
            12308, 12309, 12309, 12308, 12310, 12311, 12311, 12310, 12312, 12313, 12313, 12312, 12314, 12315, 12315, 12314,
            65113, 65114, 65114, 65113, 65115, 65116, 65116, 65115, 65117, 65118, 65118, 65117, 65124, 65125, 65125, 65124,
            65288, 65289, 65289, 65288, 65308, 65310, 65310, 65308, 65339, 65341, 65341, 65339, 65371, 65373, 65373, 65371,
            65375, 65376, 65376, 65375, 65378, 65379, 65379, 65378
        };

        // Triples of (first character, last character, bidi class)
        int[] BIDI_CLASSES = {
            0, 8, 14, 9, 9, 16, 10, 10, 15, 11, 11, 16, 12, 12, 17,
            13, 13, 15, 14, 27, 14, 28, 30, 15, 31, 31, 16, 32, 32, 17,
            33, 34, 18, 35, 37, 10, 38, 42, 18, 43, 43, 9, 44, 44, 12,
            45, 45, 9, 46, 47, 12, 48, 57, 8, 58, 58, 12, 59, 64, 18,
            91, 96, 18, 123, 126, 18, 127, 132, 14, 133, 133, 15, 134, 159, 14,
            160, 160, 12, 161, 161, 18, 162, 165, 10, 166, 169, 18, 171, 172, 18,
            173, 173, 14, 174, 175, 18, 176, 177, 10, 178, 179, 8, 180, 180, 18,
            182, 184, 18, 185, 185, 8, 187, 191, 18, 215, 215, 18, 247, 247, 18,
            697, 698, 18, 706, 719, 18, 722, 735, 18, 741, 749, 18, 751, 767, 18,
            768, 879, 13, 884, 885, 18, 894, 894, 18, 900, 901, 18, 903, 903, 18,
            1014, 1014, 18, 1155, 1161, 13, 1418, 1418, 18, 1421, 1422, 18, 1423, 1423, 10,
            1425, 1469, 13, 1470, 1470, 3, 1471, 1471, 13, 1472, 1472, 3, 1473, 1474, 13,
            1475, 1475, 3, 1476, 1477, 13, 1478, 1478, 3, 1479, 1479, 13, 1488, 1514, 3,
            1519, 1524, 3, 1536, 1541, 11, 1542, 1543, 18, 1544, 1544, 4, 1545, 1546, 10,
            1547, 1547, 4, 1548, 1548, 12, 1549, 1549, 4, 1550, 1551, 18, 1552, 1562, 13,
            1563, 1564, 4, 1566, 1610, 4, 1611, 1631, 13, 1632, 1641, 11, 1642, 1642, 10,
            1643, 1644, 11, 1645, 1647, 4, 1648, 1648, 13, 1649, 1749, 4, 1750, 1756, 13,
            1757, 1757, 11, 1758, 1758, 18, 1759, 1764, 13, 1765, 1766, 4, 1767, 1768, 13,
            1769, 1769, 18, 1770, 1773, 13, 1774, 1775, 4, 1776, 1785, 8, 1786, 1805, 4,
            1807, 1808, 4, 1809, 1809, 13, 1810, 1839, 4, 1840, 1866, 13, 1869, 1957, 4,
            1958, 1968, 13, 1969, 1969, 4, 1984, 2026, 3, 2027, 2035, 13, 2036, 2037, 3,
            2038, 2041, 18, 2042, 2042, 3, 2045, 2045, 13, 2046, 2069, 3, 2070, 2073, 13,
            2074, 2074, 3, 2075, 2083, 13, 2084, 2084, 3, 2085, 2087, 13, 2088, 2088, 3,
            2089, 2093, 13, 2096, 2110, 3, 2112, 2136, 3, 2137, 2139, 13, 2142, 2142, 3,
            2144, 2154, 4, 2208, 2228, 4, 2230, 2247, 4, 2259, 2273, 13, 2274, 2274, 11,
            2275, 2306, 13, 2362, 2362, 13, 2364, 2364, 13, 2369, 2376, 13, 2381, 2381, 13,
            2385, 2391, 13, 2402, 2403, 13, 2433, 2433, 13, 2492, 2492, 13, 2497, 2500, 13,
            2509, 2509, 13, 2530, 2531, 13, 2546, 2547, 10, 2555, 2555, 10, 2558, 2558, 13,
            2561, 2562, 13, 2620, 2620, 13, 2625, 2626, 13, 2631, 2632, 13, 2635, 2637, 13,
            2641, 2641, 13, 2672, 2673, 13, 2677, 2677, 13, 2689, 2690, 13, 2748, 2748, 13,
            2753, 2757, 13, 2759, 2760, 13, 2765, 2765, 13, 2786, 2787, 13, 2801, 2801, 10,
            2810, 2815, 13, 2817, 2817, 13, 2876, 2876, 13, 2879, 2879, 13, 2881, 2884, 13,
            2893, 2893, 13, 2901, 2902, 13, 2914, 2915, 13, 2946, 2946, 13, 3008, 3008, 13,
            3021, 3021, 13, 3059, 3064, 18, 3065, 3065, 10, 3066, 3066, 18, 3072, 3072, 13,
            3076, 3076, 13, 3134, 3136, 13, 3142, 3144, 13, 3146, 3149, 13, 3157, 3158, 13,
            3170, 3171, 13, 3192, 3198, 18, 3201, 3201, 13, 3260, 3260, 13, 3276, 3277, 13,
            3298, 3299, 13, 3328, 3329, 13, 3387, 3388, 13, 3393, 3396, 13, 3405, 3405, 13,
            3426, 3427, 13, 3457, 3457, 13, 3530, 3530, 13, 3538, 3540, 13, 3542, 3542, 13,
            3633, 3633, 13, 3636, 3642, 13, 3647, 3647, 10, 3655, 3662, 13, 3761, 3761, 13,
            3764, 3772, 13, 3784, 3789, 13, 3864, 3865, 13, 3893, 3893, 13, 3895, 3895, 13,
            3897, 3897, 13, 3898, 3901, 18, 3953, 3966, 13, 3968, 3972, 13, 3974, 3975, 13,
            3981, 3991, 13, 3993, 4028, 13, 4038, 4038, 13, 4141, 4144, 13, 4146, 4151, 13,
            4153, 4154, 13, 4157, 4158, 13, 4184, 4185, 13, 4190, 4192, 13, 4209, 4212, 13,
            4226, 4226, 13, 4229, 4230, 13, 4237, 4237, 13, 4253, 4253, 13, 4957, 4959, 13,
            5008, 5017, 18, 5120, 5120, 18, 5760, 5760, 17, 5787, 5788, 18, 5906, 5908, 13,
            5938, 5940, 13, 5970, 5971, 13, 6002, 6003, 13, 6068, 6069, 13, 6071, 6077, 13,
            6086, 6086, 13, 6089, 6099, 13, 6107, 6107, 10, 6109, 6109, 13, 6128, 6137, 18,
            6144, 6154, 18, 6155, 6157, 13, 6158, 6158, 14, 6277, 6278, 13, 6313, 6313, 13,
            6432, 6434, 13, 6439, 6440, 13, 6450, 6450, 13, 6457, 6459, 13, 6464, 6464, 18,
            6468, 6469, 18, 6622, 6655, 18, 6679, 6680, 13, 6683, 6683, 13, 6742, 6742, 13,
            6744, 6750, 13, 6752, 6752, 13, 6754, 6754, 13, 6757, 6764, 13, 6771, 6780, 13,
            6783, 6783, 13, 6832, 6848, 13, 6912, 6915, 13, 6964, 6964, 13, 6966, 6970, 13,
            6972, 6972, 13, 6978, 6978, 13, 7019, 7027, 13, 7040, 7041, 13, 7074, 7077, 13,
            7080, 7081, 13, 7083, 7085, 13, 7142, 7142, 13, 7144, 7145, 13, 7149, 7149, 13,
            7151, 7153, 13, 7212, 7219, 13, 7222, 7223, 13, 7376, 7378, 13, 7380, 7392, 13,
            7394, 7400, 13, 7405, 7405, 13, 7412, 7412, 13, 7416, 7417, 13, 7616, 7673, 13,
            7675, 7679, 13, 8125, 8125, 18, 8127, 8129, 18, 8141, 8143, 18, 8157, 8159, 18,
            8173, 8175, 18, 8189, 8190, 18, 8192, 8202, 17, 8203, 8205, 14, 8207, 8207, 3,
            8208, 8231, 18, 8232, 8232, 17, 8233, 8233, 15, 8234, 8234, 1, 8235, 8235, 5,
            8236, 8236, 7, 8237, 8237, 2, 8238, 8238, 6, 8239, 8239, 12, 8240, 8244, 10,
            8245, 8259, 18, 8260, 8260, 12, 8261, 8286, 18, 8287, 8287, 17, 8288, 8292, 14,
            8294, 8297, 18, 8298, 8303, 14, 8304, 8304, 8, 8308, 8313, 8, 8314, 8315, 9,
            8316, 8318, 18, 8320, 8329, 8, 8330, 8331, 9, 8332, 8334, 18, 8352, 8383, 10,
            8400, 8432, 13, 8448, 8449, 18, 8451, 8454, 18, 8456, 8457, 18, 8468, 8468, 18,
            8470, 8472, 18, 8478, 8483, 18, 8485, 8485, 18, 8487, 8487, 18, 8489, 8489, 18,
            8494, 8494, 10, 8506, 8507, 18, 8512, 8516, 18, 8522, 8525, 18, 8528, 8543, 18,
            8585, 8587, 18, 8592, 8721, 18, 8722, 8722, 9, 8723, 8723, 10, 8724, 9013, 18,
            9083, 9108, 18, 9110, 9254, 18, 9280, 9290, 18, 9312, 9351, 18, 9352, 9371, 8,
            9450, 9899, 18, 9901, 10239, 18, 10496, 11123, 18, 11126, 11157, 18, 11159, 11263, 18,
            11493, 11498, 18, 11503, 11505, 13, 11513, 11519, 18, 11647, 11647, 13, 11744, 11775, 13,
            11776, 11858, 18, 11904, 11929, 18, 11931, 12019, 18, 12032, 12245, 18, 12272, 12283, 18,
            12288, 12288, 17, 12289, 12292, 18, 12296, 12320, 18, 12330, 12333, 13, 12336, 12336, 18,
            12342, 12343, 18, 12349, 12351, 18, 12441, 12442, 13, 12443, 12444, 18, 12448, 12448, 18,
            12539, 12539, 18, 12736, 12771, 18, 12829, 12830, 18, 12880, 12895, 18, 12924, 12926, 18,
            12977, 12991, 18, 13004, 13007, 18, 13175, 13178, 18, 13278, 13279, 18, 13311, 13311, 18,
            19904, 19967, 18, 42128, 42182, 18, 42509, 42511, 18, 42607, 42610, 13, 42611, 42611, 18,
            42612, 42621, 13, 42622, 42623, 18, 42654, 42655, 13, 42736, 42737, 13, 42752, 42785, 18,
            42888, 42888, 18, 43010, 43010, 13, 43014, 43014, 13, 43019, 43019, 13, 43045, 43046, 13,
            43048, 43051, 18, 43052, 43052, 13, 43064, 43065, 10, 43124, 43127, 18, 43204, 43205, 13,
            43232, 43249, 13, 43263, 43263, 13, 43302, 43309, 13, 43335, 43345, 13, 43392, 43394, 13,
            43443, 43443, 13, 43446, 43449, 13, 43452, 43453, 13, 43493, 43493, 13, 43561, 43566, 13,
            43569, 43570, 13, 43573, 43574, 13, 43587, 43587, 13, 43596, 43596, 13, 43644, 43644, 13,
            43696, 43696, 13, 43698, 43700, 13, 43703, 43704, 13, 43710, 43711, 13, 43713, 43713, 13,
            43756, 43757, 13, 43766, 43766, 13, 43882, 43883, 18, 44005, 44005, 13, 44008, 44008, 13,
            44013, 44013, 13, 64285, 64285, 3, 64286, 64286, 13, 64287, 64296, 3, 64297, 64297, 9,
            64298, 64310, 3, 64312, 64316, 3, 64318, 64318, 3, 64320, 64321, 3, 64323, 64324, 3,
            64326, 64335, 3, 64336, 64449, 4, 64467, 64829, 4, 64830, 64831, 18, 64848, 64911, 4,
            64914, 64967, 4, 65008, 65020, 4, 65021, 65021, 18, 65024, 65039, 13, 65040, 65049, 18,
            65056, 65071, 13, 65072, 65103, 18, 65104, 65104, 12, 65105, 65105, 18, 65106, 65106, 12,
            65108, 65108, 18, 65109, 65109, 12, 65110, 65118, 18, 65119, 65119, 10, 65120, 65121, 18,
            65122, 65123, 9, 65124, 65126, 18, 65128, 65128, 18, 65129, 65130, 10, 65131, 65131, 18,
            65136, 65140, 4, 65142, 65276, 4, 65279, 65279, 14, 65281, 65282, 18, 65283, 65285, 10,
            65286, 65290, 18, 65291, 65291, 9, 65292, 65292, 12, 65293, 65293, 9, 65294, 65295, 12,
            65296, 65305, 8, 65306, 65306, 12, 65307, 65312, 18, 65339, 65344, 18, 65371, 65381, 18,
            65504, 65505, 10, 65506, 65508, 18, 65509, 65510, 10, 65512, 65518, 18, 65529, 65533, 18
        };

        mirrors = new SparseArray();
        bidiClasses = new byte[65536];
        for (int i = 0; i < MIRROR_MAPPINGS.length; i+= 2) {
            BidiString.mirrors.set(MIRROR_MAPPINGS[i], new Character((char)MIRROR_MAPPINGS[i+1]));
        }
        for (int i = 0; i < BIDI_CLASSES.length; i+= 3) { // Only the listed ones, rest is 0
            for (int j = BIDI_CLASSES[i]; j <= BIDI_CLASSES[i+1]; j++) {
                BidiString.bidiClasses[j] = (byte)BIDI_CLASSES[i+2];
            }
        }
    }

    private static final SparseArray mirrors;
    private static final byte[] bidiClasses;

    private char[] chars;
    private int length, offset, explicitCount, status;
    private Object[] objects;
    private int[] visualOrder, logicalOrder, levels, types;
    private final BitSet typesPresent = new BitSet(20);

    /**
     * Returned from {@link #getStatus} to mean there are no explicit embedding characters
     * and no right to left text, so no reordering is required. It can be left invisible
     * to the application (ie the application should do nothing to the input text or objects)
     */
    public static final int STATUS_NOCHANGE = 1;

    /**
     * Returned from {@link #getStatus} to indicate that {@link #bidi} needs to be called
     * to completely apply the UBA.
     */
    public static final int STATUS_NEEDSBIDI = 0;

    /**
     * Returned from {@link #getStatus} after calling {@link #bidi} to mean there is no
     * left to left or number text, so the string has simply been reversed.
     */
    public static final int STATUS_REVERSE = 2;

    /**
     * Returned from {@link #getStatus} after calling {@link #bidi} to indicate that you
     * can now use {@link #getCharacter} and {@link #getObject} to render the string visually.
     */
    public static final int STATUS_REORDER = 3;

    /**
     * Returned from {@link #getStatus} after calling {@link #bidi}, indicating that the 
     * explicit embedding characters were removed and the internal character buffer
     * has been rebuilt.
     */
    public static final int STATUS_REBUILD = 4;

    private static String[] rtlLanguages = {
            decodeString(stringToXorChars("")), decodeString(stringToXorChars("")), 
            decodeString(stringToXorChars("")), decodeString(stringToXorChars("")), 
            decodeString(stringToXorChars("")), decodeString(stringToXorChars("")), 
            decodeString(stringToXorChars(""))  
    };

    /**
     * Create a new BidiString object from a String
     */
    public BidiString(String str) {
        this(str.toCharArray(), 0, str.length());
    }

    /**
     * Create a new BidiString object from an array of characters.
     * 
     * @param characters the array of characters to be treated as the logical order string
     * @param offset the first character within the input array
     * @param length the length of the application-defined string
     */
    public BidiString(char[] characters, int offset, int length) {
        this(characters, offset, length, new Object[length]);
    }

    /**
     * 0 means definitely need to bidi, 1 means no.
     * @param text
     * @param offset
     * @param count
     */
    public static final int bidiStatus(char[] text, int offset, int count) {
        for (int i = offset; i < offset + count; i++) {
            switch (bidiClasses[text[i]]) {
            case 3: case 4: case 5: case 6: case 2: case 1: case 7:
                return 0;
            }
        }
        return 1;
    }

    /**
     * Create a new BidiString object from an array of character. The optional objects
     * parameter must contain the same number of elements as the length, and in
     * the same order as the characters.
     * <p>By passing an array of objects, the client takes partial responsibility for
     * maintaining the characters and elements in ther order determined by the UBA - this
     * object will re-order the elements internally, so use this method if you need to
     * track where in the string various records were placed without re-imlementing the
     * UBA yourself.
     *
     * 
     * @param characters the array of characters to be treated as the logical order string
     * @param offset the first character within the input array
     * @param length the length of the application-defined string
     * @param objects an optional array of application-defined objects
     */
    public BidiString(char[] characters, int offset, int length, Object[] objects) {

        // Initialize the fields
        this.chars = characters;
        this.offset = offset;
        this.length = length;
        this.objects = objects;

        // Initialize the types
        for (int i = offset; i < offset + length; i++) {
            byte type = bidiClasses[characters[i]];
            typesPresent.set(type);
            if (type == 5 || type == 6 || type == 2 || type == 1 || type == 7) {
                explicitCount += 1;
            }
        }
        status = (explicitCount == 0 && !(typesPresent.get(3) || typesPresent.get(4))) ? STATUS_NOCHANGE : STATUS_NEEDSBIDI;
    }

    // Convenience methods to allow Bidi to be written more compactly 
    private final char charAt(int pos) { return chars[pos + offset]; }
    private final void setChar(int pos, char c) { chars[pos + offset] = c; }
    private final int levelAt(int pos) { return levels[pos]; }
    private final void setLevel(int pos, int level) { levels[pos] = level; }
    private final int typeAt(int pos) { return types[pos]; }
    private final void setType(int pos, int level) { types[pos] = level; }

    private final int visualIndex(int index) { return visualOrder[index]; }
    private final void setOrder(int pos, int visualPos) {
        visualOrder[pos] = visualPos;
        logicalOrder[visualPos] = pos;
    }

    /**
     * Return the status of this String. Will return one of the STATUS_ values,
     * see those fields for more information.
     *
     * @return the result of applying the Unicode Bidirectional Algorithm on the submitted data
     */
    public int getStatus() {
        return status;
    }

    /**
     * Get the length of the string
     *
     * @return the count of characters passed to the input of this class
     */
    public int getLength() {
        return length;
    }

    /**
     * Get the character at the specified index. Can only be called after {@link #bidi}
     * has been called.
     *
     * @param pos the index of the character to be returned
     * @return the character at the specified UBA-processed position
     */
    public char getCharacter(int pos) {
        return charAt(visualIndex(pos));
    }

    /**
     * Get the object at the specified index. Can only be called after {@link #bidi}
     * has been called.
     *
     * @param pos the index of the object to be returned
     * @return the object passed to the constructor at the specified UBA-processed position
     */
    public Object getObject(int pos) {
        return objects[visualIndex(pos)];
    }

    /**
     * "In-line" the modifications to the characters and objects. The characters and objects
     * arrays passed to the constructor will be rebuilt in visual rather than logical order
     */
    public void changeInline() {
        char[] tempChars = new char[length];
        Object[] tempObjects = new Object[length];
        System.arraycopy(chars, offset, tempChars, 0, length);
        System.arraycopy(objects, 0, tempObjects, 0, length);
        for (int i = 0; i < length; i++) {
            chars[i + offset] = tempChars[visualIndex(i)];
            objects[i] = tempObjects[visualIndex(i)];
        }
    }

    /**
     * Perform the Unicode Bidirectional Algorithm to the data.
     *
     * @param locale the Locale of the data
     */
    public void bidi(Locale locale) {

        // Set the fields up
        visualOrder = new int[length];
        logicalOrder = new int[length];
        levels = new int[length];
        types = new int[length];

        // Initialize logicalToVisual to the identity
        for (int i = 0; i < length; i++) {
            visualOrder[i] = logicalOrder[i] = i;
        }

        // Set the default embedding level from the input language
        int paragraphLevel = 
            (locale.getLanguage().equals(rtlLanguages[5]) || locale.getLanguage().equals(rtlLanguages[1]) ||
             locale.getLanguage().equals(rtlLanguages[4]) || locale.getLanguage().equals(rtlLanguages[3]) ||
             locale.getLanguage().equals(rtlLanguages[2]) || locale.getLanguage().equals(rtlLanguages[6]) ||
             locale.getLanguage().equals(rtlLanguages[0])) ? 1 : 0;

        // If the paragraph is right to left and there are no explicit embeddings, no left to
        // right and no number characters, the whole string is simply reversed
        if (paragraphLevel == 1 && explicitCount <= 0 && !(typesPresent.get(0) || typesPresent.get(8) || typesPresent.get(11))) {
            for (int i = 0; i < length; i++) {
                setOrder(i, length - i - 1);
                if (mirrors.get(charAt(i)) != null) {
                    setChar(i, ((Character)mirrors.get(charAt(i))).charValue());
                }
            }
            status = STATUS_REVERSE;
            return;
        }

        // Initialize the types
        for (int i = 0; i < length; i++) {
            setType(i, bidiClasses[charAt(i)]);
            setLevel(i, paragraphLevel);
        }
        status = STATUS_REORDER;

        // X1 to X8: Compute the explicit embedding levels, applying them to the
        // types along the way,
        if (explicitCount > 0) {
            applyExplicitLevels(paragraphLevel);

            char[] newChars = new char[length - explicitCount];
            int[] newTypes = new int[length - explicitCount];
            int[] newLevels = new int[length - explicitCount];
            Object[] newObjects = objects == null ? null : new Object[length - explicitCount];
            int index = 0;
            for (int i = 0; i < length; i++) {
                byte charBidiClass = bidiClasses[charAt(i)];
                if (charBidiClass == 5 || charBidiClass == 6 ||
                        charBidiClass == 2 || charBidiClass == 1 || charBidiClass == 7) {
                    // explicit embedding characters are dropped
                } else {
                    newChars[index] = charAt(i);
                    newTypes[index] = typeAt(i);
                    newLevels[index] = levelAt(i);
                    if (newObjects != null)
                        newObjects[index] = objects[i];
                    index++;
                }
            }
            chars = newChars;
            types = newTypes;
            levels = newLevels;
            objects = newObjects;
            offset = 0;
            length -= explicitCount;
            status = STATUS_REBUILD;
        }

        for (int pos = 0, level_old = paragraphLevel; pos < length;) {

            // We now have a run of characters with the same embedding level.
            int level = levelAt(pos);
            int direction = levelDirection((level_old > level) ? level_old : level);
            int next;

            // Find the end of the run of characters with this embedding level
            for (next = pos + 1; next < length && levelAt(next) == level; next++);

            // Level of the first character after the run. If there is no such character
            // (ie we have reached the end of the text) use the paragraph level.
            int level_next = (next < length) ? levelAt(next) : paragraphLevel;
            int direction_next = levelDirection((level_next > level) ? level_next : level);

            resolveWeakTypes(pos, next, level, direction, direction_next);
            resolveNeutrals(pos, next, level, direction, direction_next);
            resolveLevels(pos, next, level, direction, direction_next);

            pos = next;
            level_old = level;
        }

        reorderRuns();
    }

    private void setTypeRange(int start, int end, int type) {
        for (int pos = start; pos < end; pos++) { setType(pos, type); }
    }

    // Odd levels are right to left (3), even levels left to right (0)
    private final int levelDirection(int level) {
        return (((level & 1) == 1) ? 3 : 0);
    }

    // Returns the first position from i onwards whose type is not one of
    // the given types, or end if there is none
    private int nextNotIn(int i, int end, int[] types)
    {
        i--;
        JUMPLOOP:
            while (++i < end) {
                int ti = typeAt(i);
                for (int t = 0; t < types.length; t++) {
                    if (ti == types[t]) {
                        continue JUMPLOOP;
                    }
                }
                return i;
            }
            return end;
    }

    private void applyExplicitLevels(int paragraphLevel) {
        byte[] levels = computeExplicitLevels((byte)paragraphLevel);
        for (int pos = 0; pos < length; pos++) {
            byte level = levels[pos];
            if ((level & 128) != 0) {
                level &= 127;
                setType(pos, levelDirection(level));
            }
            setLevel(pos, level);
        }
    }

    // X1 to X8
    // The top bit of a returned level marks a level set by an override.
    private byte[] computeExplicitLevels(byte base_level)
    {

        int overflow_number = 0;
        int empty_override = 0;
        byte last_level = base_level;
        byte last_level_override = base_level;

        int size = length;
        byte[] levels = new byte[size];

        byte[] levelstack = new byte[62];
        int levelstackpos = 0;

        for (int pos = 0; pos < size; pos++) {
            levels[pos] = last_level_override;

            int t = typeAt(pos);
            switch (t) {

            // rules (X2) to (X5)
            case 1: case 2: case 5: case 6:
                if (empty_override == 0) {
                    byte level;
                    if (t != 5 && t != 6) {
                        // next even level
                        level = (byte)((last_level + 2) & ~1);
                    } else {
                        // next odd level
                        level = (byte)((last_level + 1) | 1);
                    }

                    if (level < 62) {
                        levelstack[levelstackpos] = last_level_override;
                        levelstackpos++;

                        last_level = level;
                        if (t != 2 && t != 6) {
                            last_level_override = level;
                        } else {
                            last_level_override = (byte)(level | 0x80);
                        }

                        levels[pos] = last_level_override;
                        break;
                    }
                    if (last_level == 60) {
                        overflow_number++;
                        break;
                    }
                }
                empty_override++;
                break;

            // rule (X7)
            case 7:
                if (empty_override > 0) {
                    empty_override--;
                } else if (overflow_number > 0 && last_level != 61) {
                    overflow_number--;
                } else if (levelstackpos > 0) {
                    levelstackpos--;
                    last_level_override = levelstack[levelstackpos];
                    last_level = (byte)(last_level_override & 0x7f);
                }
                break;

            // we also need to reset on paragraph separators
            case 15:
                levelstackpos = 0;
                empty_override = 0;
                overflow_number = 0;
                last_level = base_level;
                last_level_override = base_level;

                levels[pos] = base_level;
                break;

            default:
                break;
            }
        }
        return levels;
    }

    private void resolveWeakTypes(int pos, int limit, int level, int direction, int last_strong_direction)
    {
        //     W1: resolve NSM to the type before it
        int previous_type = direction;

        for (int i = pos; i < limit; i++) {
            int t = typeAt(i);
            if (t == 13) {
                setType(i, previous_type);
            } else {
                previous_type = t;
            }
        }

        //     W2: EN preceded by AL becomes AN
        for (int pos1 = pos; pos1 < limit; pos1++) {
            if (typeAt(pos1) == 8) {
                for (int i = pos1-1; i >= pos; i--) {
                    int t = typeAt(i);
                    if (t == 0 || t == 3 || t == 4) {
                        if (t == 4) {
                            setType(pos1, 11);
                        }
                        break;
                    }
                }
            }
        }

        //     W3: resolve AL 
        for (int i = pos; i < limit; i++) {
            if (typeAt(i) == 4) {
                setType(i, 3);
            }
        }

        //     W4: resolve single ES and CS 
        for (int pos1 = pos + 1; pos1 < limit - 1; pos1++) {
            if (typeAt(pos1) == 9 || typeAt(pos1) == 12) {

                previous_type = typeAt(pos1-1);
                int next_type = typeAt(pos1+1);
                if (previous_type == 8 && next_type == 8) {
                    setType(pos1, 8);
                } else if (typeAt(pos1) == 12 && previous_type == 11 && next_type == 11) {
                    setType(pos1, 11);
                }
            }
        }

        //     W5: resolve ET
        for (int pos1 = pos; pos1 < limit; pos1++) {
            if (typeAt(pos1) == 10) {
                int prev = pos1;
                pos1 = nextNotIn(pos1, limit, new int[] { 10 });
                previous_type = (prev == pos) ? direction : typeAt(prev - 1);
                int after = (pos1 == limit) ? last_strong_direction : typeAt(pos1);
                if (previous_type == 8 || after == 8) {
                    setTypeRange(prev, pos1, 8);
                }
            }
        }

        //     W6: ES, ET, CS not already set become other neutrals
        for (int i = pos; i < limit; i++) {
            int t = typeAt(i);
            if (t == 9 || t == 10 || t == 12) {        
                setType(i, 18);
            }
        }

        //     W7: EN after a left to left strong type becomes L
        for (int i = pos; i < limit; i++) {
            if (typeAt(i) == 8) {
                int last_type = direction;
                for (int j = i - 1; j >= pos; j--) {
                    int t = typeAt(j);
                    if (t == 0 || t == 3) {
                        last_type = t;
                        break;
                    }
                }
                if (last_type == 0) {
                    setType(i, 0);
                }
            }
        }
    }

    private void resolveNeutrals(int pos, int limit, int level, int direction, int direction_next) {
        for (int i = pos; i < limit; i++) {
            int t = typeAt(i);
            if (t == 17 || t == 18 ||
                    t == 15 || t == 16) {
                int pos1 = i;
                i = nextNotIn(i, limit, new int[] { 15, 16, 17, 18 });

                // numbers count as right to left
                int previous_type;
                if (pos1 == pos) {
                    previous_type = direction;
                } else {
                    previous_type = typeAt(pos1-1);
                    switch (previous_type) {
                    case 11: previous_type = 3; break;
                    case 8: previous_type = 3; break;
                    }
                }

                int next_type;
                if (i == limit) {
                    next_type = direction_next;
                } else {
                    next_type = typeAt(i);
                    switch (next_type) {
                    case 11: next_type = 3; break;
                    case 8: next_type = 3; break;
                    }
                }

                setTypeRange(pos1, i, (next_type == previous_type) ? next_type : levelDirection(level));
            }
        }
    }

    private void resolveLevels(int pos, int limit, int level, int direction, int direction_next) {

        // rule I1 (even )/ I2 (odd)
        if ((level & 1) == 0) {
            for (int i = pos; i < limit; i++) {
                switch (typeAt(i)) {

                case 0: break;
                case 3: setLevel(i, levelAt(i) + 1); break;

                default: setLevel(i, levelAt(i) + 2); break;
                }
            }
        } else {
            for (int i = pos; i < limit; i++) {
                if (typeAt(i) != 3) {
                    setLevel(i, levelAt(i) + 1);
                }
            }
        }
    }

    private void reorderRuns() {
        int highestLevel = 0;
        int lowestOddLevel = 63;

        // Find the highest level and the lowest odd level per line to know
        // which part of the line has to be reversed.
        for (int i = 0; i < length; i++) {
            int level = levelAt(i);
            if (level > highestLevel) {
                highestLevel = level;
            }
            if ((level & 1) != 0 && level < lowestOddLevel) {
                lowestOddLevel = level;
            }
            if (typeAt(i) == 3 && mirrors.get(charAt(i)) != null) {
                setChar(i, ((Character)mirrors.get(charAt(i))).charValue());
            }
        }

        // Reverse all RTL runs of each level.
        for (int level = highestLevel; level >= lowestOddLevel; level -= 1) {
            for (int pos = 0; pos < length; pos++) {
                if (levelAt(pos) >= level) {
                    int end;
                    for (end = pos + 1; end < length && levelAt(end) >= level; end++) { }

                    int re = end - 1;
                    int le = pos;
                    for (; le < re; le++, re--) {
                        int temp = visualIndex(le);
                        setOrder(le, visualIndex(re));
                        setOrder(re, temp);
                    }
                    pos = end;
                }
            }
        }
    }

    // Decoding of the encoded strings
    private static char[] stringToXorChars(String s) { 
        char[] xorChars = s.toCharArray(); 
        if (xorChars.length == 1) xorChars[0] ^= 'x';
        return xorChars; 
    } 
    private static String decodeString(char[] xorChars) { 
        for (int i = 0, length = xorChars.length; i < length; i++) { 
            xorChars[i] ^= (i % 5 == 0) ? 'B' : ((i % 5 == 1) ? 'U' : ((i % 5 == 2) ? 'E' : ((i % 5 == 3) ? '=' : 'x'))); 
        } 
        return new String(xorChars).intern(); 
    } 
}
