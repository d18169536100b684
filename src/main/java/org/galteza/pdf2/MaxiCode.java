/*
 * Builds the 864 module bits of a MaxiCode symbol in mode 2, 3, 4 or 5 and draws them as a ring
 * bullseye plus black hexagons on a PDFCanvas. Both encoding constructors first write the primary
 * message (mode, postcode and country for modes 2 and 3, or only the mode codeword for modes 4 and
 * 5), then pass the text through encodeText and encodeChar, which share currentSet, returnSet and
 * shiftCount as a small shift/latch state machine, pad the rest of the data area, and only then
 * run encodeErrorCorrection over the finished data. Codewords are 6-bit values stored one bit per
 * byte in moduleBits, and the Reed-Solomon check words are computed over GF(64) with generator
 * polynomials built once at class load. drawSymbol later maps each set bit through gridPositions
 * to a row and column of the hexagon grid.
 */
package org.galteza.pdf2;

import java.util.StringTokenizer;

import org.galteza.util.CMYKColorSpace;

/**
 * Produce a MaxiCode barcode in mode 2, 3, 4 or 5. Mode 1 is not supported.
 */
public class MaxiCode extends PDFBarCode {

    /**
     * Interned texts read by index throughout the class: parts of exception messages, the prefix
     * that selects the parsing path in the String constructor, the text appended to a US postcode,
     * and the pair strings[28] and strings[29] used by getCountryCode. This array must stay
     * declared before countryCodes, which reads strings[29] during the same static initialization.
     * Because getCountryCode compares by reference, every entry has to come from xorDecode, which
     * interns.
     */
    private static String strings[] = {
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
    };

    // Hexagon geometry: each hexagon is 29 units wide, the vertical extent of a hexagon
    // and the distance between rows are scaled from that.
    private static final float
        hexVerticalScale = (float)(2 / Math.sqrt(3)),
        hexRowScale  = (float)(1.5 / Math.sqrt(3));
    // Row (upper bits) and column (lower 5 bits) of each of the 864 modules
    private static final int gridPositions[] = {
        499, 563, 304, 336, 369, 368, 717, 716, 749, 748, 689, 720, 301, 300, 333, 332, 394, 650,
        658, 403, 402, 435, 434, 467, 751, 750, 595, 627, 626, 659, 488, 552, 682, 747, 719, 718,
        303, 302, 335, 334, 330, 362, 565, 307, 306, 339, 371, 370, 486, 518, 551, 550, 501, 500,
        393, 392, 425, 424, 457, 456, 585, 584, 617, 616, 649, 648, 691, 690, 723, 722, 755, 754,
        681, 680, 713, 712, 745, 744, 297, 296, 329, 328, 361, 360, 405, 404, 437, 436, 469, 468,
        597, 596, 629, 628, 661, 660, 583, 582, 615, 614, 647, 646, 391, 390, 423, 422, 455, 454,
        309, 308, 341, 340, 373, 372, 693, 692, 725, 724, 757, 756, 1, 0, 33, 32, 65, 64,
        3, 2, 35, 34, 67, 66, 5, 4, 37, 36, 69, 68, 7, 6, 39, 38, 71, 70,
        9, 8, 41, 40, 73, 72, 11, 10, 43, 42, 75, 74, 13, 12, 45, 44, 77, 76,
        15, 14, 47, 46, 79, 78, 17, 16, 49, 48, 81, 80, 19, 18, 51, 50, 83, 82,
        21, 20, 53, 52, 85, 84, 23, 22, 55, 54, 87, 86, 25, 24, 57, 56, 89, 88,
        27, 26, 59, 58, 91, 90, 123, 122, 155, 154, 187, 186, 121, 120, 153, 152, 185, 184,
        119, 118, 151, 150, 183, 182, 117, 116, 149, 148, 181, 180, 115, 114, 147, 146, 179, 178,
        113, 112, 145, 144, 177, 176, 111, 110, 143, 142, 175, 174, 109, 108, 141, 140, 173, 172,
        107, 106, 139, 138, 171, 170, 105, 104, 137, 136, 169, 168, 103, 102, 135, 134, 167, 166,
        101, 100, 133, 132, 165, 164, 99, 98, 131, 130, 163, 162, 97, 96, 129, 128, 161, 160,
        193, 192, 225, 224, 257, 256, 195, 194, 227, 226, 259, 258, 197, 196, 229, 228, 261, 260,
        199, 198, 231, 230, 263, 262, 201, 200, 233, 232, 265, 264, 203, 202, 235, 234, 267, 266,
        205, 204, 237, 236, 269, 268, 207, 206, 239, 238, 271, 270, 209, 208, 241, 240, 273, 272,
        211, 210, 243, 242, 275, 274, 213, 212, 245, 244, 277, 276, 215, 214, 247, 246, 279, 278,
        217, 216, 249, 248, 281, 280, 219, 218, 251, 250, 283, 282, 315, 314, 347, 346, 379, 378,
        313, 312, 345, 344, 377, 376, 311, 310, 343, 342, 375, 374, 295, 294, 327, 326, 359, 358,
        293, 292, 325, 324, 357, 356, 291, 290, 323, 322, 355, 354, 289, 288, 321, 320, 353, 352,
        385, 384, 417, 416, 449, 448, 387, 386, 419, 418, 451, 450, 389, 388, 421, 420, 453, 452,
        407, 406, 439, 438, 471, 470, 409, 408, 441, 440, 473, 472, 411, 410, 443, 442, 475, 474,
        507, 506, 539, 538, 571, 570, 505, 504, 537, 536, 569, 568, 503, 502, 535, 534, 567, 566,
        485, 484, 517, 516, 549, 548, 483, 482, 515, 514, 547, 546, 481, 480, 513, 512, 545, 544,
        577, 576, 609, 608, 641, 640, 579, 578, 611, 610, 643, 642, 581, 580, 613, 612, 645, 644,
        599, 598, 631, 630, 663, 662, 601, 600, 633, 632, 665, 664, 603, 602, 635, 634, 667, 666,
        699, 698, 731, 730, 763, 762, 697, 696, 729, 728, 761, 760, 695, 694, 727, 726, 759, 758,
        679, 678, 711, 710, 743, 742, 677, 676, 709, 708, 741, 740, 675, 674, 707, 706, 739, 738,
        673, 672, 705, 704, 737, 736, 769, 768, 801, 800, 833, 832, 771, 770, 803, 802, 835, 834,
        773, 772, 805, 804, 837, 836, 775, 774, 807, 806, 839, 838, 777, 776, 809, 808, 841, 840,
        779, 778, 811, 810, 843, 842, 781, 780, 813, 812, 845, 844, 783, 782, 815, 814, 847, 846,
        785, 784, 817, 816, 849, 848, 787, 786, 819, 818, 851, 850, 789, 788, 821, 820, 853, 852,
        791, 790, 823, 822, 855, 854, 793, 792, 825, 824, 857, 856, 795, 794, 827, 826, 859, 858,
        891, 890, 923, 922, 955, 954, 889, 888, 921, 920, 953, 952, 887, 886, 919, 918, 951, 950,
        885, 884, 917, 916, 949, 948, 883, 882, 915, 914, 947, 946, 881, 880, 913, 912, 945, 944,
        879, 878, 911, 910, 943, 942, 877, 876, 909, 908, 941, 940, 875, 874, 907, 906, 939, 938,
        873, 872, 905, 904, 937, 936, 871, 870, 903, 902, 935, 934, 869, 868, 901, 900, 933, 932,
        867, 866, 899, 898, 931, 930, 865, 864, 897, 896, 929, 928, 961, 960, 993, 992, 1025, 1024,
        963, 962, 995, 994, 1027, 1026, 965, 964, 997, 996, 1029, 1028, 967, 966, 999, 998, 1031, 1030,
        969, 968, 1001, 1000, 1033, 1032, 971, 970, 1003, 1002, 1035, 1034, 973, 972, 1005, 1004, 1037, 1036,
        975, 974, 1007, 1006, 1039, 1038, 977, 976, 1009, 1008, 1041, 1040, 979, 978, 1011, 1010, 1043, 1042,
        981, 980, 1013, 1012, 1045, 1044, 983, 982, 1015, 1014, 1047, 1046, 985, 984, 1017, 1016, 1049, 1048,
        987, 986, 1019, 1018, 1051, 1050, 60, 93, 92, 124, 157, 156, 188, 221, 220, 252, 285, 284,
        316, 349, 348, 380, 413, 412, 444, 477, 476, 508, 541, 540, 572, 605, 604, 636, 669, 668,
        700, 733, 732, 764, 797, 796, 828, 861, 860, 892, 925, 924, 956, 989, 988, 1020, 1053, 1052
    };

    // GF(64) lookup tables used by gfMultiply
    private static final int expTable[] = new int[63];    // exponent --> value
    /**
     * expTable[i] holds 2^i in GF(64) for i in 0..62, and logTable maps a nonzero value back to
     * its exponent; logTable[0] is never filled and stays 0, so zero must be handled apart, as
     * gfMultiply does.
     */
    private static final int logTable[] = new int[64];    // value --> exponent

    // Country names, indexed by MaxiCode country code
    private static final String countryCodes[] = {null, null, null, null, xorDecode(toXorChars("")), null, null, null, xorDecode(toXorChars("")), null, xorDecode(toXorChars("")), null,
        xorDecode(toXorChars("")), null, null, null, xorDecode(toXorChars("")), null, null, null, xorDecode(toXorChars("")), null, null, null, xorDecode(toXorChars("")),
        null, null, null, xorDecode(toXorChars("")), null, null, xorDecode(toXorChars("")), xorDecode(toXorChars("")), null, null, null, xorDecode(toXorChars("")), null,
        null, null, xorDecode(toXorChars("")), null, null, null, xorDecode(toXorChars("")), null, null, null, xorDecode(toXorChars("")), null, xorDecode(toXorChars("")),
        xorDecode(toXorChars("")), xorDecode(toXorChars("")), null, null, null, xorDecode(toXorChars("")), null, null, null, xorDecode(toXorChars("")), null, null, null,
        xorDecode(toXorChars("")), null, null, null, xorDecode(toXorChars("")), null, xorDecode(toXorChars("")), null, xorDecode(toXorChars("")), null, xorDecode(toXorChars("")), null,
        xorDecode(toXorChars("")), null, null, null, null, null, null, null, xorDecode(toXorChars("")), null, xorDecode(toXorChars("")), null, null, null,
        xorDecode(toXorChars("")), null, xorDecode(toXorChars("")), null, null, null, xorDecode(toXorChars("")), null, null, null, xorDecode(toXorChars("")), null, null,
        null, xorDecode(toXorChars("")), null, null, null, xorDecode(toXorChars("")), null, null, null, xorDecode(toXorChars("")), null, null, null,
        xorDecode(toXorChars("")), null, null, null, xorDecode(toXorChars("")), null, null, null, xorDecode(toXorChars("")), null, null, null, null, null,
        null, null, xorDecode(toXorChars("")), null, null, null, xorDecode(toXorChars("")), null, null, null, xorDecode(toXorChars("")), null, null, null,
        xorDecode(toXorChars("")), null, null, null, xorDecode(toXorChars("")), null, null, null, xorDecode(toXorChars("")), null, null, null, xorDecode(toXorChars("")),
        null, xorDecode(toXorChars("")), null, null, null, xorDecode(toXorChars("")), null, null, null, xorDecode(toXorChars("")), null, null, null,
        xorDecode(toXorChars("")), null, null, null, xorDecode(toXorChars("")), xorDecode(toXorChars("")), null, null, xorDecode(toXorChars("")), null, xorDecode(toXorChars("")), null,
        null, null, xorDecode(toXorChars("")), null, null, null, xorDecode(toXorChars("")), null, null, xorDecode(toXorChars("")), xorDecode(toXorChars("")), null, null,
        null, xorDecode(toXorChars("")), null, null, null, null, null, null, xorDecode(toXorChars("")), xorDecode(toXorChars("")), null, null, null,
        xorDecode(toXorChars("")), null, xorDecode(toXorChars("")), null, xorDecode(toXorChars("")), null, xorDecode(toXorChars("")), null, null, null, xorDecode(toXorChars("")), null,
        null, null, xorDecode(toXorChars("")), null, null, null, xorDecode(toXorChars("")), null, null, null, null, null, xorDecode(toXorChars("")),
        xorDecode(toXorChars("")), xorDecode(toXorChars("")), null, null, null, xorDecode(toXorChars("")), null, null, null, xorDecode(toXorChars("")), null,
        null, null, xorDecode(toXorChars("")), null, null, xorDecode(toXorChars("")), xorDecode(toXorChars("")), null, null, null, xorDecode(toXorChars("")),
        null, null, null, xorDecode(toXorChars("")), null, xorDecode(toXorChars("")), null, xorDecode(toXorChars("")), null, null, null, xorDecode(toXorChars("")), null,
        xorDecode(toXorChars("")), null, xorDecode(toXorChars("")), null, null, null, null, null, xorDecode(toXorChars("")), null, null, null, null, null,
        null, null, null, null, null, null, xorDecode(toXorChars("")), null, null, null, xorDecode(toXorChars("")), null, null, null,
        xorDecode(toXorChars("")), null, null, null, xorDecode(toXorChars("")), null, null, null, xorDecode(toXorChars("")), null, null, null, xorDecode(toXorChars("")),
        null, null, null, xorDecode(toXorChars("")), null, null, null, xorDecode(toXorChars("")), null, null, null, xorDecode(toXorChars("")), null, null,
        null, xorDecode(toXorChars("")), null, null, null, xorDecode(toXorChars("")), null, null, null, xorDecode(toXorChars("")), null, xorDecode(toXorChars("")), null,
        xorDecode(toXorChars("")), null, null, null, xorDecode(toXorChars("")), null, null, null, xorDecode(toXorChars("")), null, null, null, xorDecode(toXorChars("")),
        null, null, null, xorDecode(toXorChars("")), null, null, null, xorDecode(toXorChars("")), null, null, null, xorDecode(toXorChars("")), null, null,
        null, xorDecode(toXorChars("")), null, null, null, xorDecode(toXorChars("")), null, null, null, xorDecode(toXorChars("")), null, null, null,
        xorDecode(toXorChars("")), null, null, null, xorDecode(toXorChars("")), null, null, null, xorDecode(toXorChars("")), null, null, null, xorDecode(toXorChars("")),
        null, null, null, xorDecode(toXorChars("")), null, null, null, null, null, xorDecode(toXorChars("")), null, xorDecode(toXorChars("")), null, null,
        null, xorDecode(toXorChars("")), null, null, null, xorDecode(toXorChars("")), null, xorDecode(toXorChars("")), null, null, null, xorDecode(toXorChars("")), null,
        null, xorDecode(toXorChars("")), xorDecode(toXorChars("")), null, null, null, xorDecode(toXorChars("")), null, null, null, xorDecode(toXorChars("")), null,
        xorDecode(toXorChars("")), null, xorDecode(toXorChars("")), null, null, null, xorDecode(toXorChars("")), null, null, null, xorDecode(toXorChars("")), null,
        xorDecode(toXorChars("")), null, xorDecode(toXorChars("")), null, null, null, xorDecode(toXorChars("")), null, null, null, xorDecode(toXorChars("")), null, null,
        null, xorDecode(toXorChars("")), null, null, null, xorDecode(toXorChars("")), null, null, null, xorDecode(toXorChars("")), null, null, null,
        xorDecode(toXorChars("")), null, null, null, xorDecode(toXorChars("")), null, null, null, xorDecode(toXorChars("")), null, null, null, xorDecode(toXorChars("")),
        null, xorDecode(toXorChars("")), null, null, null, xorDecode(toXorChars("")), null, null, null, null, null, null, null, xorDecode(toXorChars("")),
        null, null, null, xorDecode(toXorChars("")), null, xorDecode(toXorChars("")), null, xorDecode(toXorChars("")), null, null, null, xorDecode(toXorChars("")), null,
        null, null, xorDecode(toXorChars("")), null, null, null, xorDecode(toXorChars("")), null, null, null, xorDecode(toXorChars("")), null, null, null,
        xorDecode(toXorChars("")), null, null, null, xorDecode(toXorChars("")), null, null, null, xorDecode(toXorChars("")), null, xorDecode(toXorChars("")), null, null,
        xorDecode(toXorChars("")), null, null, null, null, null, null, xorDecode(toXorChars("")), null, null, null, null, null, null, null,
        xorDecode(toXorChars("")), null, null, null, null, null, xorDecode(toXorChars("")), null, null, null, xorDecode(toXorChars("")), null, null, null,
        xorDecode(toXorChars("")), null, null, null, xorDecode(toXorChars("")), null, null, null, xorDecode(toXorChars("")), null, null, null, xorDecode(toXorChars("")),
        null, null, null, xorDecode(toXorChars("")), null, xorDecode(toXorChars("")), xorDecode(toXorChars("")), null, xorDecode(toXorChars("")), xorDecode(toXorChars("")),
        xorDecode(toXorChars("")), xorDecode(toXorChars("")), null, null, null, null, xorDecode(toXorChars("")), null, null, null, null, null, null,
        xorDecode(toXorChars("")), null, xorDecode(toXorChars("")), null, null, null, xorDecode(toXorChars("")), null, null, null, xorDecode(toXorChars("")), null, null,
        null, xorDecode(toXorChars("")), null, null, null, xorDecode(toXorChars("")), null, null, null, xorDecode(toXorChars("")), null, null, null,
        xorDecode(toXorChars("")), null, xorDecode(toXorChars("")), null, null, null, xorDecode(toXorChars("")), null, null, null, xorDecode(toXorChars("")), null, null,
        null, xorDecode(toXorChars("")), null, null, null, xorDecode(toXorChars("")), xorDecode(toXorChars("")), null, null, xorDecode(toXorChars("")), null, null, null,
        null, null, null, null, xorDecode(toXorChars("")), null, null, null, null, xorDecode(toXorChars("")), xorDecode(toXorChars("")), null, xorDecode(toXorChars("")),
        null, null, null, xorDecode(toXorChars("")), null, null, null, xorDecode(toXorChars("")), null, null, null, xorDecode(toXorChars("")), null, null,
        null, xorDecode(toXorChars("")), null, null, null, xorDecode(toXorChars("")), null, null, null, xorDecode(toXorChars("")), null, null, null,
        xorDecode(toXorChars("")), null, null, null, xorDecode(toXorChars("")), null, null, null, null, null, null, null, xorDecode(toXorChars("")),
        xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), null, null, null, xorDecode(toXorChars("")), null, null, null, null,
        null, xorDecode(toXorChars("")), null, null, null, null, null, null, null, xorDecode(toXorChars("")), null, null, null, null, null,
        null, null, xorDecode(toXorChars("")), null, null, null, xorDecode(toXorChars("")), null, null, null, xorDecode(toXorChars("")), null, null, null,
        xorDecode(toXorChars("")), null, null, null, xorDecode(toXorChars("")), null, null, null, xorDecode(toXorChars("")), null, null, null, xorDecode(toXorChars("")),
        null, null, null, xorDecode(toXorChars("")), null, xorDecode(toXorChars("")), null, xorDecode(toXorChars("")), null, null, null, xorDecode(toXorChars("")), null,
        null, null, xorDecode(toXorChars("")), null, null, null, xorDecode(toXorChars("")), null, null, null, xorDecode(toXorChars("")), null, null, null,
        xorDecode(toXorChars("")), null, null, null, xorDecode(toXorChars("")), null, null, null, xorDecode(toXorChars("")), null, null, xorDecode(toXorChars("")),
        xorDecode(toXorChars("")), null, xorDecode(toXorChars("")), null, xorDecode(toXorChars("")), null, null, null, xorDecode(toXorChars("")), null, null, xorDecode(toXorChars("")),
        null, null, null, null, null, null, null, null, null, null, xorDecode(toXorChars("")), null, null, null, null, null,
        null, null, strings[29], null, null, null, null, null, null, null, xorDecode(toXorChars("")), null, null, null, null, null,
        xorDecode(toXorChars("")), null, null, null, null, null, null, null, null, null, xorDecode(toXorChars("")), null, null, null,
        xorDecode(toXorChars("")), null, null, null, xorDecode(toXorChars("")), null, xorDecode(toXorChars("")), null, xorDecode(toXorChars("")), null, null, null, null,
        null, null, null, null, null, null, null, null, null, xorDecode(toXorChars("")), null, null, null, null, null,
        xorDecode(toXorChars("")), null, null, null, null, xorDecode(toXorChars("")), null, null, null, xorDecode(toXorChars("")), null, null, xorDecode(toXorChars(""))
    };

    // Character sets, indexed by the current set
    private static final String codeSets[] = {
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")) };

    // Generator polynomial for the primary message
    private static final int primaryPoly[] = new int[10];
    // Generator polynomial for mode 4
    private static final int mode4Poly[] = new int[20];
    // Generator polynomial for mode 5
    private static final int mode5Poly[] = new int[28];

    static {
        // GF(64) with the field polynomial x^6 + x + 1
        for (int i = 0, v = 1; i < 63; i++) {
            // v equals 2^i here, so both tables record the same pair before v moves on to the next
            // power.
            expTable[i] = v;
            logTable[v] = i;
            v <<= 1;
            // Doubling can set bit 6, and XOR with 0x43 reduces by the field polynomial. Example:
            // 2^5 = 32 doubles to 64, and 64 ^ 0x43 = 3, so expTable[6] = 3 and logTable[3] = 6.
            if (v > 63) v ^= 0x43;
        }
        // The generators are built only after the loop above, because makeGenerator multiplies
        // through gfMultiply, which reads both tables. Their lengths 10, 20 and 28 are the number
        // of check words per block for the primary message, for modes 2 to 4, and for mode 5.
        makeGenerator(primaryPoly);
        makeGenerator(mode4Poly);
        makeGenerator(mode5Poly);
    }

    // The product of (x - 2^i) for i = 1..n, as computeCheckWords reads it:
    // the coefficients from x^(n-1) down to x^0, without the leading 1.
    private static void makeGenerator(int poly[]) {
        // n is both the number of check words and the degree of the generator, so c needs n + 1
        // slots to hold the leading term.
        int n = poly.length;
        int c[] = new int[n + 1];          // c[i] is the coefficient of x^i
        c[0] = 1;
        // Each pass multiplies the running product by (x + 2^i); in GF(64) subtraction is XOR, so
        // x - 2^i equals x + 2^i. Example for n = 2: after i = 1, c = [2, 1, 0]; after i = 2, c =
        // [8, 6, 1], that is x^2 + 6x + 8, so poly becomes [6, 8].
        for (int i = 1; i <= n; i++) {
            // j runs downward so that c[j - 1] still holds its value from before this factor when
            // c[j] is rebuilt; an upward loop would feed the new values into the ones after them.
            for (int j = i; j > 0; j--) {
                c[j] = c[j - 1] ^ gfMultiply(c[j], expTable[i]);
            }
            // The constant term has no lower neighbour to add in, so it is only scaled by 2^i.
            c[0] = gfMultiply(c[0], expTable[i]);
        }
        // c[n] is left out since it is 1 after the loop, and poly[n - 1] receives the constant
        // term c[0].
        for (int j = 0; j < n; j++) {
            poly[j] = c[n - 1 - j];
        }
    }
    
    ////////////////////////////////////////////////////////////////////////////////////////////

    private byte[] moduleBits = new byte[865];
    /**
     * Encoder state shared by encodeText and encodeChar: currentSet indexes codeSets, returnSet is
     * the set a shift goes back to, and shiftCount counts the characters still left under a shift,
     * 0 meaning none is active. mode decides where encodeChar places each character and which
     * check-word layout encodeErrorCorrection uses; it must be set before encodePrimary, which
     * writes it into codeword 1.
     */
    private int currentSet, returnSet, shiftCount, mode;
    /**
     * Initialized true and read only by encodeText, so runs of nine digits are packed by default.
     */
    private boolean compressDigits = true;
    /**
     * moduleSize is the size that drawSymbol scales every circle and hexagon from; width is the
     * space the symbol is centred in, and setWidth changes only that.
     */
    private float moduleSize = 72.0f, width= 80.0f;

    /**
     * Both encoding constructors start here, so each encoding begins in set 0 with no shift
     * active.
     */
    private MaxiCode() {
        returnSet = currentSet = shiftCount = 0;
    }

    /**
     * Constructor for MaxiCode mode 4 or 5. Mode 5 has more error correction
     * and less room for data.
     * @param   isMode5 <b>true</b> if we should do Mode 5, <b>false</b> otherwise
     * @param   message The message to encode
     */
    public MaxiCode(String message, boolean isMode5) {
        this();
        // A message starting with strings[17] carries its own primary data and is parsed into
        // country, postcode and secondary postcode for mode 2 or 3; any other message is encoded
        // as plain text in mode 4 or 5, chosen by isMode5.
        if (message.startsWith(strings[17])) {
            // Delimiters are returned as tokens, so the parse below alternates value tokens with
            // delimiter tokens it skips; a message with too few tokens makes nextToken throw
            // NoSuchElementException.
            StringTokenizer st = new StringTokenizer(message,"",true);
            // The first two tokens are kept together and later go back to the front of the encoded
            // text.
            String prefix = st.nextToken();
            prefix = prefix + st.nextToken();
            String zipstring = st.nextToken();
            st.nextToken();      // skip delimiter
            int country=-1,postcode=0;
            try {
                // A country or postcode token that is not a number is reported as an
                // IllegalArgumentException with its own message text, strings[16] or strings[20],
                // instead of the NumberFormatException from parseInt.
                country=Integer.parseInt(st.nextToken());
                st.nextToken();  // skip delimiter
            } catch (NumberFormatException e) {
                throw new IllegalArgumentException(strings[16]);
            }
            try {
                postcode=Integer.parseInt(st.nextToken());
                st.nextToken(); // skip delimiter
            } catch (NumberFormatException e) {
                throw new IllegalArgumentException(strings[20]);
            }
            // The first two characters of the zip token move into the text part and the remainder
            // becomes the secondary postcode; a zip token shorter than two characters makes
            // substring throw. Every token left, delimiters included, is appended to the text
            // unchanged.
            String rest = prefix+zipstring.substring(0,2);
            zipstring=zipstring.substring(2);
            while (st.hasMoreTokens()) {
                rest+=st.nextToken();
            }

            // encodeMode2 throws NumberFormatException from its first parseInt, before any bit is
            // written, when the postcode is not a number, so encodeMode3 starts from an untouched
            // primary message.
            try {
                encodeMode2(postcode, zipstring, country);
            } catch (NumberFormatException e) {
                encodeMode3(postcode,zipstring,country);
            }
            // In modes 2 and 3 the text starts at codeword 21, right after the primary message and
            // its check words.
            encodeText(rest);
        } else {
            try {
                // mode is set before encodeText because encodeChar uses it to place every
                // character.
                mode = isMode5 ? 5 : 4;
                // In modes 4 and 5 codeword 1 holds only the mode number; the text fills codewords
                // 2 to 10 before going on at codeword 21.
                setCodeword(1, mode); // set correct mode in codeword 1;
                encodeText(message);
            } catch (NegativeArraySizeException e) {
                // The pad loop in encodeText catches its own NegativeArraySizeException, so
                // reaching this catch means the text itself, shift and latch codes included, ran
                // past the capacity of 93 characters in mode 4 or 77 in mode 5.
                throw new IllegalArgumentException(strings[18]+mode+strings[19]);
            }
        }
        // Check words are computed only once data and padding fill every data codeword, because
        // each check word depends on all codewords of its block.
        encodeErrorCorrection();
    }

    /**
     * Constructor for MaxiCode mode 2 or 3
     * @param   postcode    The postcode. Integer
     * @param   zip  A zipcode string(no spaces)
     * @param   countrycode The country code, see {@link #getCountryCode}.
     * @param   message The message to encode
     */
    public MaxiCode(int postcode, String zip, int countrycode, String message)
    {
        // Same flow as the prefixed path of the String constructor, with the parts given directly:
        // mode 2 when zip parses as an integer, mode 3 otherwise.
        this();
        try {
            encodeMode2(postcode, zip, countrycode);
        } catch (NumberFormatException e) {
            encodeMode3(postcode, zip, countrycode);
        }
        // The text follows the primary message and starts at codeword 21.
        encodeText(message);
        encodeErrorCorrection();
    }

    /**
     * Reconstruct a MaxiCode object from the raw bit pattern (which is 144 6-bit characters).
     * <p>
     * A MaxiCode objected created in this way does not encode anything.
     * @param   modules An array of 864 bytes, each of which is either 0 or 1. The first bit is the
     * MSB of data character 1, the 6th bit is the LSB of data character 1, and so on.
     */
    public MaxiCode(byte[] modules) {
        // Only the length is checked; no encoding or error correction runs and mode stays 0, so
        // the bits are drawn exactly as given, index 0 being the top bit of codeword 1.
        if (modules.length != 864) {
            throw new IllegalArgumentException(strings[30]);
        }
        // The caller's array is kept itself, not copied, so later changes to it show up when the
        // symbol is drawn.
        this.moduleBits = modules;
    }

    /**
     * Get the MaxiCode country code.
     * @param country A string with the current countries name
     * @return the internal MaxiCode countrycode for that country
     * @exception IllegalArgumentException if the country cannot be matched.
     */
    public static final int getCountryCode(String country) {
        // Table entries are interned by xorDecode, so after interning the upper-cased name, the
        // reference comparison below finds the same entry an equals call would.
        country = country.toUpperCase().intern();
        // Input equal to strings[28] is looked up as strings[29] instead.
        if (country == strings[28]) {
            country = strings[29];
        }

        // The index of the first matching entry is the country code; the null entries never match,
        // since country is not null at this point.
        for (int i = 0; i < countryCodes.length; i++){
            if (countryCodes[i] == country) {
                return i;
            }
        }
        throw new IllegalArgumentException(strings[27]+country+"");
    }

    /**
     * Mode 3 stores the secondary postcode as six characters, each as its 6-bit index in
     * codeSets[0]. Every character is checked before encodePrimary or any setBit runs, so a bad
     * postcode leaves the bits unchanged.
     */
    private void encodeMode3(int postcodePrimary, String postcodeSecondary, int countrycode) {
        mode = 3;

        // add blanks for non 6-character max codes:
        while (postcodeSecondary.length() < 6) {
            // Shorter postcodes are padded with spaces to six, so a space must be found in
            // codeSets[0] for them to pass the check below.
            postcodeSecondary += " ";
        }

        // Characters past the sixth are dropped.
        String pcodeS = postcodeSecondary.substring(0, 6);
        for (int i = 0; i < 6; i++) {
            if (codeSets[0].indexOf( pcodeS.charAt(i) ) < 0 ) {
                throw new IllegalArgumentException(strings[26]+pcodeS+strings[25]);
            }
        }

        // encodePrimary writes mode 3, the primary postcode and the country into their bits; the
        // six characters below take the remaining primary bits.
        encodePrimary(postcodePrimary, countrycode);

        // A character's bits are not contiguous: its top four go to the low four bits of one
        // codeword and its low two to the top two bits of the codeword before it. For character 0,
        // bits 39..42 are the low four bits of codeword 7 and bits 31..32 are the top two bits of
        // codeword 6.
        setBit(39, codeSets[0].indexOf(pcodeS.charAt(0)) & 32);
        setBit(40, codeSets[0].indexOf(pcodeS.charAt(0)) & 16);
        setBit(41, codeSets[0].indexOf(pcodeS.charAt(0)) & 8);
        setBit(42, codeSets[0].indexOf(pcodeS.charAt(0)) & 4);
        setBit(31, codeSets[0].indexOf(pcodeS.charAt(0)) & 2);
        setBit(32, codeSets[0].indexOf(pcodeS.charAt(0)) & 1);

        setBit(33, codeSets[0].indexOf(pcodeS.charAt(1)) & 32);
        setBit(34, codeSets[0].indexOf(pcodeS.charAt(1)) & 16);
        setBit(35, codeSets[0].indexOf(pcodeS.charAt(1)) & 8);
        setBit(36, codeSets[0].indexOf(pcodeS.charAt(1)) & 4);
        setBit(25, codeSets[0].indexOf(pcodeS.charAt(1)) & 2);
        setBit(26, codeSets[0].indexOf(pcodeS.charAt(1)) & 1);

        setBit(27, codeSets[0].indexOf(pcodeS.charAt(2)) & 32);
        setBit(28, codeSets[0].indexOf(pcodeS.charAt(2)) & 16);
        setBit(29, codeSets[0].indexOf(pcodeS.charAt(2)) & 8);
        setBit(30, codeSets[0].indexOf(pcodeS.charAt(2)) & 4);
        setBit(19, codeSets[0].indexOf(pcodeS.charAt(2)) & 2);
        setBit(20, codeSets[0].indexOf(pcodeS.charAt(2)) & 1);

        setBit(21, codeSets[0].indexOf(pcodeS.charAt(3)) & 32);
        setBit(22, codeSets[0].indexOf(pcodeS.charAt(3)) & 16);
        setBit(23, codeSets[0].indexOf(pcodeS.charAt(3)) & 8);
        setBit(24, codeSets[0].indexOf(pcodeS.charAt(3)) & 4);
        setBit(13, codeSets[0].indexOf(pcodeS.charAt(3)) & 2);
        setBit(14, codeSets[0].indexOf(pcodeS.charAt(3)) & 1);

        setBit(15, codeSets[0].indexOf(pcodeS.charAt(4)) & 32);
        setBit(16, codeSets[0].indexOf(pcodeS.charAt(4)) & 16);
        setBit(17, codeSets[0].indexOf(pcodeS.charAt(4)) & 8);
        setBit(18, codeSets[0].indexOf(pcodeS.charAt(4)) & 4);
        setBit(7, codeSets[0].indexOf(pcodeS.charAt(4)) & 2);
        setBit(8, codeSets[0].indexOf(pcodeS.charAt(4)) & 1);

        setBit(9, codeSets[0].indexOf(pcodeS.charAt(5)) & 32);
        setBit(10, codeSets[0].indexOf(pcodeS.charAt(5)) & 16);
        setBit(11, codeSets[0].indexOf(pcodeS.charAt(5)) & 8);
        setBit(12, codeSets[0].indexOf(pcodeS.charAt(5)) & 4);
        setBit(1, codeSets[0].indexOf(pcodeS.charAt(5)) & 2);
        setBit(2, codeSets[0].indexOf(pcodeS.charAt(5)) & 1);
    }

    /**
     * Mode 2 stores a numeric secondary postcode of up to nine digits as its character count in 6
     * bits and its value in 30 bits; 30 bits suffice because 999,999,999 is below 2^30 =
     * 1,073,741,824.
     */
    private void encodeMode2(int postcodePrimary, String postcodeSecondary,
        int countrycode)
    {
        Integer.parseInt(postcodeSecondary); // a postcode that is no number takes mode 3
        mode = 2;
        String pcodeS = postcodeSecondary;

        // For country 840 a five-character postcode is extended with strings[32] before the length
        // check, so the stored length and value include it.
        if (countrycode == 840 && pcodeS.length() == 5 ) {       // USA:
            pcodeS+=strings[32];
        }
        // More than nine characters are refused, since ten digits could exceed both the 30-bit
        // field and the int range of parseInt below.
        if (pcodeS.length() > 9) {
            throw new IllegalArgumentException(strings[26] + pcodeS
                + strings[31]);
        }
        // The length counts characters, so leading zeros count here even though parseInt drops
        // them from the value: "01234" gives length 5 and value 1234.
        int pcodeLength = pcodeS.length();
        int pcodeSecond = Integer.parseInt(pcodeS);

        encodePrimary(postcodePrimary, countrycode);

        // The 6-bit length is split like a mode 3 character: bits 39..42 take its top four bits
        // and bits 31..32 its low two.
        setBit(39, pcodeLength & 32);
        setBit(40, pcodeLength & 16);
        setBit(41, pcodeLength & 8);
        setBit(42, pcodeLength & 4);
        setBit(31, pcodeLength & 2);
        setBit(32, pcodeLength & 1);

        // The 30-bit value runs from bit 29 down to bit 0 through the same bit slots mode 3 uses
        // for its six characters, six bits per group in the same order. Example: value 5 sets only
        // bit 12 (the 1 << 2 place) and bit 2 (the 1 << 0 place).
        setBit(33, pcodeSecond & 1 << 29);
        setBit(34, pcodeSecond & 1 << 28);
        setBit(35, pcodeSecond & 1 << 27);
        setBit(36, pcodeSecond & 1 << 26);
        setBit(25, pcodeSecond & 1 << 25);
        setBit(26, pcodeSecond & 1 << 24);

        setBit(27, pcodeSecond & 1 << 23);
        setBit(28, pcodeSecond & 1 << 22);
        setBit(29, pcodeSecond & 1 << 21);
        setBit(30, pcodeSecond & 1 << 20);
        setBit(19, pcodeSecond & 1 << 19);
        setBit(20, pcodeSecond & 1 << 18);

        setBit(21, pcodeSecond & 1 << 17);
        setBit(22, pcodeSecond & 1 << 16);
        setBit(23, pcodeSecond & 1 << 15);
        setBit(24, pcodeSecond & 1 << 14);
        setBit(13, pcodeSecond & 1 << 13);
        setBit(14, pcodeSecond & 1 << 12);

        setBit(15, pcodeSecond & 1 << 11);
        setBit(16, pcodeSecond & 1 << 10);
        setBit(17, pcodeSecond & 1 << 9);
        setBit(18, pcodeSecond & 1 << 8);
        setBit(7, pcodeSecond & 1 << 7);
        setBit(8, pcodeSecond & 1 << 6);

        setBit(9, pcodeSecond & 1 << 5);
        setBit(10, pcodeSecond & 1 << 4);
        setBit(11, pcodeSecond & 1 << 3);
        setBit(12, pcodeSecond & 1 << 2);
        setBit(1, pcodeSecond & 1 << 1);
        setBit(2, pcodeSecond & 1 << 0);
    }

    // Postcode: 0..999, country: 0..999
    private void encodePrimary(int postcodePrimary, int countrycode) {
        // Both values are limited to 0..999, which fits the 10 bits each gets below, since 999 <
        // 1024.
        if (postcodePrimary < 0 || postcodePrimary > 999) {
            throw new IllegalArgumentException(strings[33]);
        }
        if (countrycode < 0 || countrycode > 999) {
            throw new IllegalArgumentException(strings[34]);
        }

        // Each value is split across codewords in the order given here. Example: postcode 999 =
        // 1111100111 in binary sets bits 55..59, clears bits 60 and 49, and sets bits 50..52.
        setBit(55, postcodePrimary & 1 << 9);     // 55 is the MSB of 10
        setBit(56, postcodePrimary & 1 << 8);
        setBit(57, postcodePrimary & 1 << 7);
        setBit(58, postcodePrimary & 1 << 6);
        setBit(59, postcodePrimary & 1 << 5);
        setBit(60, postcodePrimary & 1 << 4);

        setBit(49, postcodePrimary & 1 << 3);
        setBit(50, postcodePrimary & 1 << 2);
        setBit(51, postcodePrimary & 1 << 1);
        setBit(52, postcodePrimary & 1 << 0);    // 52 is the lsb of 10

        // The country's top two bits go to bits 53..54 and the rest to bits 43..48 and 37..38.
        // Example: 840 = 1101001000 in binary sets bits 53, 54, 44 and 47 and clears the others.
        setBit(53, countrycode & 1 << 9);     // 53 is the MSB of 10 (country)
        setBit(54, countrycode & 1 << 8);

        setBit(43, countrycode & 1 << 7);
        setBit(44, countrycode & 1 << 6);
        setBit(45, countrycode & 1 << 5);
        setBit(46, countrycode & 1 << 4);

        setBit(47, countrycode & 1 << 3);
        setBit(48, countrycode & 1 << 2);

        setBit(37, countrycode & 1 << 1);
        setBit(38, countrycode & 1 << 0);

        // mode number:
        setBit(3, mode & 1 << 3);
        // Bits 3..6 are the low four bits of codeword 1, so in modes 2 and 3 that codeword
        // combines the mode with two secondary postcode bits. Mode 2 = 0010 sets only bit 5; mode
        // 3 = 0011 sets bits 5 and 6.
        setBit(4, mode & 1 << 2);
        setBit(5, mode & 1 << 1);
        setBit(6, mode & 1 << 0);
    }

    /**
     * The primary block protects codewords 1..10 with ten check words at 11..20. The secondary
     * data is split into two interleaved blocks by odd and even codeword number, each with its own
     * check words, placed alternately at the end of the symbol.
     */
    private void encodeErrorCorrection() {
        // Check words for the primary message
        computeCheckWords(1, 11, 1, primaryPoly);

        // Check words for the secondary message (modes 2, 3 and 4 share the same ones):
        // first the 'even' check words, then the 'odd' ones.
        if (mode == 2 || mode == 3 || mode == 4) {
            // Modes 2 to 4 have data codewords 21..104, 42 per block, and 20 check words per block
            // at 105..144; the block starting at 21 reads 21, 23, ..., 103 and writes 105, 107,
            // ..., 143.
            computeCheckWords(21, 105, 2, mode4Poly);
            computeCheckWords(22, 106, 2, mode4Poly);
        } else if (mode == 5) {
            // Mode 5 has data codewords 21..88, 34 per block, and 28 check words per block at
            // 89..144.
            computeCheckWords(21, 89, 2, mode5Poly);
            computeCheckWords(22, 90, 2, mode5Poly);
        }
    }

    /**
     * Turns the text into one codeword per character, putting shift, latch and lock codes ahead of
     * characters outside the current set, then pads. It relies on encodeChar both to place each
     * codeword by mode and to signal with NegativeArraySizeException that the data area is full.
     */
    private void encodeText(String text) {
        if (compressDigits) {
            for (int i = 0; i < text.length() - 8; i++) { // simple compression for 9 or more digits
                boolean isLongNumber = true;
                for (int j = 0; isLongNumber && j < 9; j++) {
                    isLongNumber = Character.isDigit(text.charAt(i + j));
                }
                if (isLongNumber) {
                    // Nine digits are at most 999,999,999, which fits both an int and the 30 bits
                    // of the five groups.
                    int number = Integer.parseInt(text.substring(i, i + 9));
                    StringBuffer sb = new StringBuffer(text.length());
                    // The marker goes where the run started and the five groups follow it, high
                    // bits first.
                    sb.append(text.substring(0, i)).append('\ufffb');
                    sb.append((char) ((number >> 24) & 63)); // 4*6=24
                    sb.append((char) ((number >> 18) & 63));
                    sb.append((char) ((number >> 12) & 63));
                    sb.append((char) ((number >> 6) & 63));
                    sb.append((char) ((number >> 0) & 63));
                    sb.append(text.substring(i + 9));
                    text = sb.toString();
                }
            }
        }

        // size counts the characters written so far, control codes included; encodeChar turns it
        // into a codeword position.
        int size = 0;
        for (int i = 0; i < text.length(); i++){
            char charvalue = text.charAt(i), nextChar1 = '\0',
                 nextChar2 = '\0', nextChar3 = '\0', nextChar4 = '\0';

            // Only a character missing from the current set needs a switch; up to four following
            // characters are then read ahead, positions past the end reading as '\0'.
            if (codeSets[currentSet].indexOf(charvalue) < 0) {
                // need to switch codesets or use shift...
                nextChar1 = i + 1 < text.length() ? text.charAt(i + 1) : '\0';
                nextChar2 = i + 2 < text.length() ? text.charAt(i + 2) : '\0';
                nextChar3 = i + 3 < text.length() ? text.charAt(i + 3) : '\0';
                nextChar4 = i + 4 < text.length() ? text.charAt(i + 4) : '\0';

                // From set 1 toward set 0 the choice depends on how many following characters are
                // also in set 0: none gives SHIFTA, one gives TWOSHIFTA, two followed by a set 1
                // character give THREESHIFTA, and three give LATCHA. Example: a set 0 character,
                // two more, then a set 1 character emits THREESHIFTA, so exactly those three are
                // read in set 0.
                if (  currentSet == 1 && codeSets[0].indexOf(charvalue) >= 0) {
                    // currently in set 1, char is from set 0
                    if ( codeSets[0].indexOf(nextChar1) >= 0) {      // 1st next char from set 0:
                        if ( codeSets[0].indexOf(nextChar2) >= 0) {  // 2nd next char too:
                            // and maybe 3rd next char, too:
                            if ( codeSets[1].indexOf(nextChar3) >= 0) {
                                encodeChar( THREESHIFTA, size++);
                            } else if (codeSets[0].indexOf(nextChar3) >= 0) {
                                encodeChar( LATCHA, size++);
                            }
                            // 3rd is neither from set 0 nor set 1, so look at the 4th
                            else if ( codeSets[1].indexOf(nextChar4) >= 0) {
                                // When the third next character is in neither set, the fourth
                                // decides the same way: THREESHIFTA if it is in set 1, LATCHA
                                // otherwise.
                                encodeChar( THREESHIFTA, size++);
                            } else {
                                encodeChar( LATCHA, size++);
                            }
                        }
                        // only 1st next char from set 0, not 2nd next char:
                        else {
                            // Exactly two characters, this one and the next, are in set 0 here,
                            // which TWOSHIFTA covers.
                            encodeChar( TWOSHIFTA, size++);
                        }
                    } else {
                        encodeChar( SHIFTA, size++);          // next char is not from set 0
                    }
                }
                // currently in set 0, this and the next char are from set 1:
                else if (    currentSet == 0 && codeSets[1].indexOf(charvalue) >= 0 && codeSets[1].indexOf(nextChar1) >= 0) {
                    // From set 0, two set 1 characters in a row latch to set 1, unless the next
                    // two also belong to set 0; then a single SHIFTB keeps set 0 current.
                    if ( codeSets[0].indexOf(nextChar1) >= 0 && codeSets[0].indexOf(nextChar2) >= 0 ) {
                        encodeChar( SHIFTB, size++);
                    } else {
                        encodeChar( LATCHB, size++);
                    }
                }
                // otherwise shift to the set containing the char:
                else if (codeSets[0].indexOf(charvalue) >= 0) {
                    // Otherwise a one-character shift goes to the lowest-numbered of sets 0 to 4
                    // holding the character; a character in none of them gets no switch and makes
                    // encodeChar throw IllegalArgumentException below.
                    encodeChar( SHIFTA, size++);
                } else if (codeSets[1].indexOf(charvalue) >= 0) {
                    encodeChar( SHIFTB, size++);
                } else if (codeSets[2].indexOf(charvalue) >= 0) {
                    encodeChar( SHIFTC, size++);
                    // test if LOCK asked for:
                    if (codeSets[2].indexOf(nextChar1) >= 0 && codeSets[2].indexOf(nextChar2) >= 0 &&codeSets[2].indexOf(nextChar3) >= 0) {
                        // When the next three characters are from the same set, LOCK follows the
                        // shift, and encodeChar then keeps set 2 current instead of returning
                        // after one character.
                        encodeChar( LOCK, size++);
                    }
                }
                else if (codeSets[3].indexOf(charvalue) >= 0) {
                    encodeChar( SHIFTD, size++);
                    // test if LOCK asked for
                    if (codeSets[3].indexOf(nextChar1) >= 0 && codeSets[3].indexOf(nextChar2) >= 0 && codeSets[3].indexOf(nextChar3) >= 0) {
                        // Same LOCK rule for set 3.
                        encodeChar( LOCK, size++);
                    }
                } else if (codeSets[4].indexOf(charvalue) >= 0) {
                    encodeChar( SHIFTE, size++);
                    // test if LOCK asked for
                    if (codeSets[4].indexOf(nextChar1) >= 0 && codeSets[4].indexOf(nextChar2) >= 0 && codeSets[4].indexOf(nextChar3) >= 0) {
                        // Same LOCK rule for set 4.
                        encodeChar( LOCK, size++);
                    }
                }
            }
            // now encode the current char itself:
            encodeChar( charvalue, size++);
        }
        // Fill with pad characters until the symbol is full:
        try {
            int length = text.length();
            while (true){
                encodeChar( '\ufffc', size++);
                length++;
            }
        } catch (NegativeArraySizeException e) {
        }
    }

    // Set single codeword in the bit array
    // (1-based valuepos 1..144!)
    private void setCodeword(int valuepos, int value) {
        // 144 codewords of 6 bits make the 864 modules, hence the range 1..144 for positions and
        // 0..63 for values.
        if (valuepos < 1 || valuepos > 144) {
            throw new IllegalArgumentException(strings[23]
                + valuepos + strings[21]);
        }
        if (value < 0 || value > 63) {
            throw new IllegalArgumentException(strings[24]
                + value + strings[22]);
        }
        // 0-based bit position at value blockstart in bitarray:
        int bitpos = (valuepos - 1) * 6;

        // Each byte holds the masked bit itself, not 1, so bit 5 is stored as 32; readers treat
        // any nonzero byte as a set module, as getCodeword and drawSymbol do.
        moduleBits[bitpos++] = (byte) (value & 1 << 5);
        moduleBits[bitpos++] = (byte) (value & 1 << 4);
        moduleBits[bitpos++] = (byte) (value & 1 << 3);
        moduleBits[bitpos++] = (byte) (value & 1 << 2);
        moduleBits[bitpos++] = (byte) (value & 1 << 1);
        moduleBits[bitpos++] = (byte) (value & 1 << 0);
    }

    /**
     * bitpos is 1-based, so bit 1 is moduleBits[0]; any nonzero value sets the module to 1, which
     * lets callers pass a masked value such as n & 1 << 9 directly.
     */
    private void setBit(int bitpos, int value) {
        moduleBits[bitpos - 1] = (byte) (value != 0 ? 1 : 0);
    }

    // get current codeword (1-based valuepos 1..144!)
    private int getCodeword(int valuepos) {
        // Positions outside 1..144 read as 0 instead of failing; computeCheckWords relies on this
        // when its shift reads one step past the last check word, at 145 or 146.
        if (valuepos < 1 || valuepos > 144) return 0;

        // 0-based bit position at valueblock start in bitarray:
        int bitpos = (valuepos - 1) * 6;
        // Bits are read back high first, so a value written by setCodeword reads back unchanged,
        // and primary codewords built bit by bit with setBit read as their combined value.
        int value = 0;
        value += moduleBits[bitpos++] == 0 ? 0 : 32;
        value += moduleBits[bitpos++] == 0 ? 0 : 16;
        value += moduleBits[bitpos++] == 0 ? 0 : 8;
        value += moduleBits[bitpos++] == 0 ? 0 : 4;
        value += moduleBits[bitpos++] == 0 ? 0 : 2;
        value += moduleBits[bitpos++] == 0 ? 0 : 1;
        return value;
    }

    // Handle the shiftsets and chars while encoding the whole message.
    // Throws NegativeArraySizeException when the symbol is full.
    private void encodeChar(char charvalue, int pos){
        // first get the value of the char in codeset[currentset]:
        int value = codeSets[currentSet].indexOf(charvalue);
        // The message gives the character in hex, the character itself and the current set;
        // encodeText has already switched sets, so this is reached for characters no set 0..4
        // contains or a control code the current set lacks.
        if (value < 0 ) throw new IllegalArgumentException(strings[5]
            + Integer.toHexString((int)charvalue) + strings[0]+ charvalue
            + strings[14]+currentSet);

        // convert the character position to a codeword position
        if (mode == 2 || mode == 3) {
            // Character positions count from 0. In modes 2 and 3 positions 0..83 go to codewords
            // 21..104, and position 84 or more throws NegativeArraySizeException, which
            // encodeText's pad loop takes as its end signal.
            if (pos >= 84) {
                throw new NegativeArraySizeException();
            }
            pos += 21;                              // skip the primary message
        } else if (mode == 4) {
            // Modes 4 and 5 put the first nine characters in codewords 2..10 (pos plus 2) and the
            // rest from codeword 21 on (pos plus 12). Mode 4 thus holds 93 characters, ending at
            // codeword 104, and mode 5 holds 77, ending at codeword 88.
            if (pos < 9) {
                pos += 2;
            } else if (pos >= 93) {
                throw new NegativeArraySizeException();
            }
            else pos += 12;
        }
        else if (mode == 5) {
            if (pos < 9) {
                pos += 2;
            } else if (pos >= 77) {
                throw new NegativeArraySizeException();
            } else pos += 12;
        }
        // The codeword is written before any set change, so a shift or latch code is itself valued
        // in the set that was current before it.
        setCodeword(pos, value);

        // The count is set below only after this decrement, so a shift covers the characters
        // written after its code. Example: SHIFTB sets shiftCount to 1; the next character
        // decrements it to 0 and currentSet returns to returnSet. LOCK written while shifted
        // zeroes the count without returning, so the shifted set stays current.
        if (shiftCount > 0) {                               // decrease the counter for shifting
            shiftCount--;
            if (charvalue == LOCK) shiftCount = 0;      // stop if this is Lock- symbol
            else if (shiftCount == 0) {
                currentSet = returnSet;                 // restore the previous codeset
            }
        }
        // Inside compressed digits: the following chars are used as they are
        if (currentSet == 5) {
            String tmp = strings[13] + Integer.toBinaryString(value);
            tmp = "" + tmp.substring(tmp.length() - 5)+"";
        }
        // This part handles codeset shifting.
        // key codes are LATCH, LOCK,  SHIFT[once], SHIFT[2][3]-state, PAD
        else {
            // Control codes take effect here, after their codeword is written; while set 5 is
            // current this branch is skipped, so packed digit values are never read as codes.
            // Latches also clear shiftCount, ending any pending shift.
            if (charvalue == LATCHA) {          // 'lock' to codeset A
                String tmp = strings[2];
                currentSet = 0;
                shiftCount = 0;
            } else if (charvalue == LATCHB) {
                String tmp = strings[1];
                currentSet = 1;                       // B
                shiftCount = 0;
            } else if (charvalue == SHIFTA) {   // shift - one only
                String tmp = strings[8];
                returnSet = currentSet;         // remember current codeset
                currentSet = 0;
                shiftCount = 1;
            } else if (charvalue == TWOSHIFTA) {// shift 2, then go back to current
                // TWOSHIFTA and THREESHIFTA differ from SHIFTA only in the count: two or three
                // following characters are read in set 0 before returnSet is restored.
                String tmp = strings[4];
                returnSet = currentSet;
                currentSet = 0;
                shiftCount = 2;
            } else if (charvalue == THREESHIFTA) {  // shift 3, then go back to current
                String tmp = strings[3];
                returnSet = currentSet;
                currentSet = 0;
                shiftCount = 3;
            } else if (charvalue == SHIFTB) {   // shift -one only
                String tmp = strings[7];
                returnSet = currentSet;         // remember current codeset
                currentSet = 1;
                shiftCount = 1;
            } else if (charvalue == SHIFTC) {   // shift -one only
                String tmp = strings[11];
                returnSet = currentSet;         // remember current codeset
                currentSet = 2;
                shiftCount = 1;
            } else if (charvalue == SHIFTD ) {  // shift -one only
                String tmp = strings[6];
                returnSet = currentSet;         // remember current codeset
                currentSet = 3;
                shiftCount = 1;
            } else if (charvalue == SHIFTE) {   // shift -one only
                String tmp = strings[9];
                returnSet = currentSet;         // remember current codeset
                currentSet = 4;
                shiftCount = 1;
            } else if (charvalue == '\ufffc') { // PAD - symbol
                String tmp = strings[12];

            } else if (charvalue == '\ufffb') {  // marks 9 compressed digits
                String tmp = strings[10];
                // The next five characters, the packed digit groups, are read in set 5, after
                // which the set current before the marker returns.
                returnSet = currentSet;         // remember current codeset
                currentSet = 5;                 // the next 5 chars are the digits
                shiftCount = 5;
            } else if (charvalue == '\ufffa') {
                String tmp = strings[15];
            } else {
                String tmp =  ""+charvalue+"";
            }
        }
    }

    // Computes the check words by polynomial division over GF(64).
    // startpos and checkpos are 1-based codeword positions.
    private void computeCheckWords(int startpos, int checkpos, int stepsize, int genNum[]) {
        // Check words are cleared first because the division below uses them as its running
        // remainder; stepping by stepsize makes only every other codeword part of this block when
        // stepsize is 2.
        for (int pos = checkpos; pos < checkpos + genNum.length; pos += stepsize) {
            setCodeword(pos, 0);            // set checkdata to zero
        }
        int gn = genNum.length;
        // For each data codeword k, p is the feedback term, the first check word XOR the data
        // word. The check words then move down one place, each taking the next one plus p times
        // its generator coefficient, so after the last data word they hold the remainder of the
        // division by the generator.
        for ( int k = startpos; k < checkpos; k+= stepsize) {
            int p = getCodeword(checkpos) ^ getCodeword(k);
            for (int j = 0; j < gn; j++) {
                // For j = gn - 1 this reads one step past the last check word (codeword 21 for the
                // primary block, 145 or 146 at the end of the symbol); the next statement
                // overwrites that slot, so the value read there never counts.
                setCodeword(checkpos + j * stepsize, getCodeword( checkpos + (j + 1) * stepsize)
                    ^ gfMultiply(p, genNum[j]));
            }
            setCodeword(checkpos + (gn - 1) * stepsize,
                gfMultiply(p, genNum[gn - 1]));
        }
    }

    /**
     * Multiplies by adding logarithms modulo 63; zero has no logarithm, hence the early return.
     * Example: 32 * 4 has logs 5 + 2 = 7, and expTable[7] = 6.
     */
    private static int gfMultiply(int a, int b) {
        if (a*b == 0) return 0;
        int r = logTable[a] + logTable[b];
        // Log sums reach at most 62 + 62 = 124, so one subtraction of 63 brings any sum into
        // 0..61.
        if (r >= 63) r -= 63;
        return expTable[r];
    }

    /**
     * Draws the bullseye first, then the data hexagons and the fixed orientation hexagons, all
     * black over an unpainted background, and returns moduleSize. Every position comes from
     * drawHexagon's grid, so x and y are first moved to where that grid starts.
     */
    float drawSymbol(PDFCanvas g, float x, float y) {

        // The symbol, taken as moduleSize * 1.0344 wide plus a 1/58 offset, is centred in width,
        // and y is reduced by moduleSize / 1.9417. With the defaults width 80 and moduleSize 72, x
        // moves by (80 - 74.48) / 2 + 1.24, about 4.0, and y by about 37.08.
        x += (width - moduleSize * 1.0344f) / 2 + moduleSize / 58;   // dimensions of the
        y -= moduleSize / 1.9417f;                                   // target of the 3 rings

        PDFStyle style = new PDFStyle();
        style.setFillColor(CMYKColorSpace.BLACK);
        g.setStyle(style);

        // Six discs of shrinking radius are painted at one centre, alternating black and white, so
        // each later disc covers the middle of the one before and rings appear. The centre is
        // column 14 of row 16 in drawHexagon's grid, 33 - 16 = 17 row steps from y; radii are
        // given for size 72 and scaled by moduleSize / 72.
        g.drawCircle(x + 14 * moduleSize / 29, y + 17 * hexRowScale * moduleSize / 29, 10.97f * moduleSize / 72);
        style.setFillColor(CMYKColorSpace.WHITE);
        g.setStyle(style);

        g.drawCircle(x + 14 * moduleSize / 29, y + 17 * hexRowScale * moduleSize / 29, 9.0708f * moduleSize / 72);
        style.setFillColor(CMYKColorSpace.BLACK);
        g.setStyle(style);

        g.drawCircle(x + 14 * moduleSize / 29, y + 17 * hexRowScale * moduleSize / 29, 7.1716f * moduleSize / 72);
        style.setFillColor(CMYKColorSpace.WHITE);
        g.setStyle(style);

        g.drawCircle(x + 14 * moduleSize / 29, y + 17 * hexRowScale * moduleSize / 29, 5.2724f * moduleSize / 72);
        style.setFillColor(CMYKColorSpace.BLACK);
        g.setStyle(style);

        g.drawCircle(x + 14 * moduleSize / 29, y + 17 * hexRowScale * moduleSize / 29, 3.3448f * moduleSize / 72);
        style.setFillColor(CMYKColorSpace.WHITE);
        g.setStyle(style);

        g.drawCircle(x + 14 * moduleSize / 29, y + 17 * hexRowScale * moduleSize / 29, 1.4456f * moduleSize / 72);
        // Black is set again before the hexagons, which are drawn only for set modules.
        style.setFillColor(CMYKColorSpace.BLACK);
        g.setStyle(style);

        // Draw the hexagons: 
        for (int i = 0; i < 864; i++){
            // only draw the black ones, default is white!
            if (moduleBits[i] != 0) {   // true:black, otherwise white
                // Each gridPositions entry packs the row above bit 5 and the column in the low
                // five bits. Example: module 0 holds 499, so row 499 >> 5 = 15 and column 499 & 31
                // = 19.
                drawHexagon(g, x, y, gridPositions[i] >> 5, gridPositions[i] & 31, moduleSize);
            }
        }

        // Draw the orientation hexagons on their exact positions.
        drawHexagon(g, x,  y, 0, 28, moduleSize);
        // These 13 modules are drawn black for every symbol, whatever moduleBits holds.
        drawHexagon(g, x,  y, 0, 29, moduleSize);
        drawHexagon(g, x,  y, 9, 10, moduleSize);
        drawHexagon(g, x,  y, 9, 11, moduleSize);
        drawHexagon(g, x,  y, 10, 11, moduleSize);
        drawHexagon(g, x,  y, 15, 7, moduleSize);
        drawHexagon(g, x,  y, 16, 8, moduleSize);
        drawHexagon(g, x,  y, 16, 20, moduleSize);
        drawHexagon(g, x,  y, 17, 20, moduleSize);
        drawHexagon(g, x,  y, 22, 10, moduleSize);
        drawHexagon(g, x,  y, 23, 10, moduleSize);
        drawHexagon(g, x,  y, 22, 17, moduleSize);
        drawHexagon(g, x,  y, 23, 17, moduleSize);

        // deliver moduleSize to caller.
        return moduleSize;
    }

    /**
     * Paints one hexagon centred by its grid row and column. Row 0 lies 33 row steps from y and
     * row 32 one step from it, and odd rows are shifted half a cell.
     */
    private void drawHexagon(PDFCanvas g, float x, float y, float row, float xofrow, float module) {
        float cellSize = module / 29;
        float rowhighsc = cellSize * hexRowScale;                  // distance between rows
        float rowhigh = cellSize * hexVerticalScale;
        // The vertices lie cellSize / 2.4 sideways and rowhigh / 2.4 up or down from the centre,
        // so each hexagon covers 2 / 2.4 of its cell and leaves a gap to its neighbours. For
        // module 72: cellSize 2.483, width 2.069, point-to-point height 2.389, row step 2.150.
        float s = 2.4f;

        // odd rows are offset by half a hexagon
        xofrow += row % 2 == 1 ? 0.5 : 0.0;

        // Column 0 of an even row sits on x itself; each column adds one cellSize.
        x += xofrow * cellSize;
        y += (33 - row) * rowhighsc;

        // finally start drawing the hexagon now that all offsets are known:
        g.pathMove(x, y - rowhigh / s);
        // The path goes round from the vertex at y - rowhigh / s; the four side vertices sit half
        // that vertical distance off the centre, giving a hexagon with pointed top and bottom.
        g.pathLine(x + (cellSize / s), y - (rowhigh / s) / 2);
        g.pathLine(x + (cellSize / s), y + (rowhigh / s) / 2);
        g.pathLine(x, y + (rowhigh / s));
        g.pathLine(x - (cellSize / s), y + (rowhigh / s) / 2);
        g.pathLine(x - (cellSize / s), y - (rowhigh / s) / 2);
        g.pathPaint();
    }

    /**
     * Only width is stored; it moves where drawSymbol centres the symbol, while the size still
     * comes from moduleSize.
     */
    void setWidth(float w) {
        width = w;
    }

    /**
     * drawSymbol derives every vertical measure from moduleSize, so the given height has no
     * effect.
     */
    void setHeight(float h) {
        //ignore
    }
 
    public static final char SHIFTA = '\ufff0',
                              SHIFTB = '\ufff1',
                              SHIFTC = '\ufff2',
                              SHIFTD = '\ufff3',
                              SHIFTE = '\ufff4',
                              TWOSHIFTA = '\ufff5',
                              THREESHIFTA = '\ufff6',
                              LATCHA = '\ufff7',
                              LATCHB = '\ufff8',
                              LOCK = '\ufff9',
                              GS= '\u001D';


    /**
     * Returns the characters of str in a new array; a one-character string also has its character
     * XORed with 'L' before xorDecode applies its own key.
     */
    private static char[] toXorChars(String str) {
        char[] res = str.toCharArray();
        if (res.length == 1) {
            res[0] ^= 'L';
        }
        return res;
    }
    
    /**
     * XORs each character in place with one of five key characters chosen by its index modulo 5
     * and returns the interned result; the interning is what lets getCountryCode compare table
     * entries by reference.
     */
    private static String xorDecode(char[] buffer) {
        for (int i=0,len=buffer.length;i<len;i++) {
            char c = buffer[i];
            switch (i%5) {
                case 0: c ^= '9'; break;
                case 1: c ^= '\177'; break;
                case 2: c ^= '"'; break;
                case 3: c ^= '\21'; break;
                default: c ^= 'L'; break;
            }
            buffer[i] = c;
        }
        return new String(buffer).intern();
    }
    
}
